/*
 * Keeps an ordered list of datasource identifiers, where position is preference, and offers
 * predefined orders as shared constants. toDBString and valueOf turn the list into and out of a
 * "->" joined string, toString maps a list that matches a constant to a readable label, and
 * getDataLocationPreferences reduces the list to its first entry's simplified preference. Every
 * instance owns one Vector, changed only through the constructors, add and removeAll.
 */
package cern.accdm.timeseries.access.domain.datasource;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * Ordered list of preferred data sources.
 * </p>
 * 
 */
public class DatasourcePreferences implements Serializable, Cloneable
{
	private static final long serialVersionUID = 5337461290066883189L;
	
	/**
	 * The predefined instances are single shared objects, so add or removeAll on one changes it
	 * for every caller; clone gives an independent list to modify.
	 */
	public static final DatasourcePreferences LHCLOG_PRO_DEFAULT = new DatasourcePreferences(DatasourceIdentifier.LHCLOG_PRO, DatasourceIdentifier.LHCLOG_TEST, DatasourceIdentifier.MEASDB_PRO, DatasourceIdentifier.MEASDB_DEV);
	public static final DatasourcePreferences LHCLOG_TEST_DEFAULT = new DatasourcePreferences(DatasourceIdentifier.LHCLOG_TEST, DatasourceIdentifier.LHCLOG_PRO, DatasourceIdentifier.MEASDB_PRO, DatasourceIdentifier.MEASDB_DEV);
	
	public static final DatasourcePreferences MEASDB_PRO_DEFAULT = new DatasourcePreferences(DatasourceIdentifier.MEASDB_PRO, DatasourceIdentifier.MEASDB_DEV, DatasourceIdentifier.LHCLOG_PRO, DatasourceIdentifier.LHCLOG_TEST);
	public static final DatasourcePreferences MEASDB_DEV_DEFAULT = new DatasourcePreferences(DatasourceIdentifier.MEASDB_DEV, DatasourceIdentifier.MEASDB_PRO, DatasourceIdentifier.LHCLOG_PRO, DatasourceIdentifier.LHCLOG_TEST);

	public static final DatasourcePreferences LHCLOG_PRO_ONLY = new DatasourcePreferences(DatasourceIdentifier.LHCLOG_PRO);
	public static final DatasourcePreferences LHCLOG_TEST_ONLY = new DatasourcePreferences(DatasourceIdentifier.LHCLOG_TEST);
	
	
	public static final DatasourcePreferences MEASDB_PRO_ONLY = new DatasourcePreferences(DatasourceIdentifier.MEASDB_PRO);
	
	public static final DatasourcePreferences LHCLOG_DEV_ONLY = new DatasourcePreferences(DatasourceIdentifier.LHCLOG_DEV);
	
	public static final DatasourcePreferences MEASDB_PRO_LDB_PRO = new DatasourcePreferences(DatasourceIdentifier.MEASDB_PRO, DatasourceIdentifier.LHCLOG_PRO);
	
	/**
	 * Insertion order is preference order; the constructors append their arguments as given,
	 * without the duplicate check that add applies.
	 */
	Vector<DatasourceIdentifier> datasources = new Vector<DatasourceIdentifier>();
	
	
	public DatasourcePreferences(DatasourceIdentifier firstDatasource, DatasourceIdentifier secondDatasource, DatasourceIdentifier thirdDatasource, DatasourceIdentifier fourthDatasource)
	{
		datasources.add(firstDatasource);
		datasources.add(secondDatasource);
		datasources.add(thirdDatasource);
		datasources.add(fourthDatasource);
	
	}
	
	public DatasourcePreferences(DatasourceIdentifier firstDatasource, DatasourceIdentifier secondDatasource, DatasourceIdentifier thirdDatasource)
	{
		datasources.add(firstDatasource);
		datasources.add(secondDatasource);
		datasources.add(thirdDatasource);
	}
	
	public DatasourcePreferences(DatasourceIdentifier firstDatasource, DatasourceIdentifier secondDatasource)
	{
		datasources.add(firstDatasource);
		datasources.add(secondDatasource);
		
	}
	
	public DatasourcePreferences(DatasourceIdentifier firstDatasource)
	{
		datasources.add(firstDatasource);
	
	}
	
	public DatasourcePreferences()
	{
		
	}
	
	/**
	 * Ignores an identifier already present, so it keeps its first, higher-priority position.
	 */
	public void add(DatasourceIdentifier datasourceIdentifier)
	{
		if (!this.datasources.contains(datasourceIdentifier))
		{
			this.datasources.add(datasourceIdentifier);
		}
	}
	
	public Iterator<DatasourceIdentifier> iterator()
	{
		return datasources.iterator();
	}
	
	public boolean contains(DatasourceIdentifier datasourceIdentifier)
	{
		return datasources.contains(datasourceIdentifier);
	}
	
	/**
	 * Returns null for an empty list rather than throwing.
	 */
	public DatasourceIdentifier getFirst()
	{
		if (datasources.size() > 0)
		{
			return datasources.get(0);
		}
		else
		{
			return null;
		}
	
	}
	
	
	/**
	 * Each entry is followed by "->" and the last two characters are cut, so [A, B] gives "A->B".
	 * The list must not be empty: with no entries the end index is -2 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String toDBString()
	{
		StringBuffer description = new StringBuffer();
		Iterator<DatasourceIdentifier> dsIt = datasources.iterator();
		while (dsIt.hasNext())
		{
			description.append(dsIt.next().toString()+"->");
		}
		
		return description.substring(0, description.length() -2);
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so collections and other code calling
	 * equals(Object) do not use it. Lists match only with the same length and the same toString at
	 * every position, so order matters and [A, B] differs from [B, A].
	 */
	public boolean equals(DatasourcePreferences datasourcePreferences2)
	{
		Vector<DatasourceIdentifier> datasources2 = datasourcePreferences2.datasources;
		if (this.datasources.size() == datasources2.size())
		{
			for (int i = 0 ; i < this.datasources.size(); i++)
			{
				if (! this.datasources.get(i).toString().equals(datasources2.get(i).toString()))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * The first constant that matches wins, so a list with the same entries in another order, such
	 * as LHCLOG_PRO then MEASDB_PRO, falls through to "Description not available".
	 */
	public String toString()
	{
		if (equals(LHCLOG_PRO_DEFAULT))
		{
			return "LDB (PRO->TEST) -> MDB (PRO->DEV)";
		}
		else if (equals(MEASDB_PRO_DEFAULT))
		{
			return "MDB (PRO->DEV)  -> LDB (PRO->TEST)";
			
		}
		else if (equals(LHCLOG_TEST_DEFAULT))
		{
			return "LDB (TEST->PRO) -> MDB (PRO->DEV)";
			
		}
		else if (equals(MEASDB_DEV_DEFAULT))
		{
			return "MDB (DEV->PRO)  -> LDB (PRO->TEST)";
		}
		else if (equals(LHCLOG_PRO_ONLY))
		{
			return "LDB PRO";
		}
		else if (equals(MEASDB_PRO_ONLY))
		{
			return "MDB PRO";
		}
		else if (equals(LHCLOG_TEST_ONLY))
		{
			return "LDB TEST";
		}
		else if (equals(MEASDB_PRO_ONLY))
		{
			return "MDB PRO";
		}
		else if (equals(MEASDB_PRO_DEFAULT))
		{
			return "MDB (PRO->DEV)  -> LDB (PRO->TEST)";
		}
		else if (equals(MEASDB_DEV_DEFAULT))
		{
			return "MDB (DEV->PRO)  -> LDB (PRO->TEST)";
		}
		else if (equals(MEASDB_PRO_LDB_PRO))
		{
			return "MDB + LDB Combined";
		}
		else if (equals(LHCLOG_DEV_ONLY))
		{
			return "LDB DEV";
		}
		
		return "Description not available";
	}
	
	/**
	 * Copies through add rather than Object.clone, so the new instance gets its own Vector; the
	 * identifiers themselves are shared, and duplicates in the source collapse to their first
	 * occurrence.
	 */
	public DatasourcePreferences clone()
	{
		DatasourcePreferences datasourcePreferences = new DatasourcePreferences();
		if (this.datasources != null)
		{
			Iterator<DatasourceIdentifier> datasourcesIt = this.datasources.iterator();
			while (datasourcesIt.hasNext())
			{
				datasourcePreferences.add(datasourcesIt.next());
			}
		}
		return datasourcePreferences;
	}
	
	public void removeAll()
	{
		datasources.removeAllElements();
	}
	
	/**
	 * Method to return the datasource preference from a given string of "->" separated preferences:e.g. MEASDB_DEV->LHCLOG_PRO->MEASDB_PRO
	 * @param string the "->" separated preferences
	 * @return the parsed preferences; unknown entries are skipped
	 */
	public static DatasourcePreferences valueOf(String string)
	{
		DatasourcePreferences dp = new DatasourcePreferences();
		// StringTokenizer treats '-' and '>' each as a separate delimiter, not "->" as one unit,
		// so "A->B" yields tokens "A" and "B" and empty tokens between adjacent delimiters are
		// never returned.
		StringTokenizer st = new StringTokenizer(string,"->");
		while (st.hasMoreTokens())
		{
			DatasourceIdentifier datasourceIdentifier = null;
			String datasourceId = st.nextToken();
			if (datasourceId.equals(DatasourceIdentifier.LHCLOG_PRO.toString()))
			{
				datasourceIdentifier = DatasourceIdentifier.LHCLOG_PRO;
			}
			else if (datasourceId.equals(DatasourceIdentifier.LHCLOG_TEST.toString()))
			{
				datasourceIdentifier = DatasourceIdentifier.LHCLOG_TEST;
			}
			else if (datasourceId.equals(DatasourceIdentifier.MEASDB_PRO.toString()))
			{
				datasourceIdentifier = DatasourceIdentifier.MEASDB_PRO;
			}
			else if (datasourceId.equals(DatasourceIdentifier.MEASDB_DEV.toString()))
			{
				datasourceIdentifier = DatasourceIdentifier.MEASDB_DEV;
			}
			else if (datasourceId.equals(DatasourceIdentifier.LHCLOG_DEV.toString()))
			{
				datasourceIdentifier = DatasourceIdentifier.LHCLOG_DEV;
			}
		
			// Tokens that match none of the compared identifiers leave datasourceIdentifier null
			// and are dropped, and repeats are ignored by add, so "X->LHCLOG_PRO->LHCLOG_PRO"
			// gives a one-entry list if that text matches LHCLOG_PRO's toString.
			if (datasourceIdentifier != null)
			{
				dp.add(datasourceIdentifier);
			}
		}
		return dp;
	}
	
	public DataLocationPreferences getDataLocationPreferences()
	{
		
		// Only the first preference decides the result; on an empty list getFirst returns null and
		// the switch throws NullPointerException.
		DatasourceIdentifier firstId = getFirst();

		switch (firstId)
		{
			case LHCLOG_PRO:
			// The test logging source is reported as LDB_PRO because the simplified preferences
			// have no test variant.
			case LHCLOG_TEST:
				return DataLocationPreferences.LDB_PRO;
			case LHCLOG_DEV:
				return DataLocationPreferences.LDB_DEV;
			case MEASDB_PRO:
				return DataLocationPreferences.MDB_PRO;
			case MEASDB_DEV:
				return DataLocationPreferences.MDB_DEV;
		}
		// Reached for any identifier that has no case above.
		return null;
		
	}
	
	
	
}
