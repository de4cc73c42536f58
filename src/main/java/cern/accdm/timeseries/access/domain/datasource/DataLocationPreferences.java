package cern.accdm.timeseries.access.domain.datasource;

/**
 * The same preferences as in the datasource preferences but now used as a simplified configuration from the UI side.
 */
public enum DataLocationPreferences
{
	/** LOGGING DB is preferred;PRO variables are preferred */
	LDB_PRO,
	
	/** MeasurementDB is preferred; Database then LDB database : PRO entries are preferred */ 
	MDB_PRO, 
	
	/** MeasurementDB is preferred; Combined between MDB and LDB */
	MDB_AND_LDB_PRO,
	
	/** LOGGING DB is preferred; DEV variables are preferred*/
	LDB_DEV,
	
	/** MeasurementDB is preferred; Database then LDB database : DEV entries are preferred */
	MDB_DEV,
	
	/** MeasurementDB is preferred; Combined between MDB and LDB : DEV and PRO */
	MDB_AND_LDB_DEV;
	
	/**
	 * Method to return the datasource which should be selected based on the preference
	 * of the user.
	 * @return LHCLOG_PRO for the PRO preferences, LHCLOG_DEV otherwise
	 */
	public DatasourceIdentifier getDataSourceForVersioned()
	{
		
		// All three PRO preferences map to LHCLOG_PRO, including the MDB ones. Every other
		// constant, including any new one, maps to LHCLOG_DEV.
		if (this.equals(LDB_PRO) || this.equals(MDB_AND_LDB_PRO) || this.equals(MDB_PRO) )
		{
			return DatasourceIdentifier.LHCLOG_PRO;
		}
		else
		{
			return DatasourceIdentifier.LHCLOG_DEV;
		}
		
	}
	
	public boolean isPreferenceDev()
	{
		// This uses the same PRO set as getDataSourceForVersioned, so keep both in step when
		// constants are added.
		if (this.equals(LDB_PRO) || this.equals(MDB_AND_LDB_PRO) || this.equals(MDB_PRO) )
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
