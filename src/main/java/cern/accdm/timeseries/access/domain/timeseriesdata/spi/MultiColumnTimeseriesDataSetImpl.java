/*
 * Holds a table of string cells keyed by timestamp, with one list of column headers shared by all
 * rows. The rows live in a TreeMap, so getTimestamps and print go through them in ascending time
 * order, and addRowOfData replaces any row already stored at the same stamp. equals compares the
 * row count and then each cell, after normalising a leading zero. clone copies the headers, the
 * stamps and every row list. print writes the table to standard output, separated by tabs.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MultiColumnTimeseriesDataSetImpl implements MultiColumnTimeseriesDataSet {
	private static final long serialVersionUID = -6709075670210649962L;
	
	private List<String> columnHeaders;
	/**
	 * As a TreeMap, this map orders rows by Timestamp comparison, and putting a null stamp throws
	 * NullPointerException.
	 */
	private Map<Timestamp, List<String>> rows = new TreeMap<Timestamp, List<String>>();
	
	public int size() {
		return rows.size();
	}
	
	public void setColumnHeaders(List<String> columnHeaders) {
		this.columnHeaders = columnHeaders;
	}

	public List<String> getColumnHeaders() {
		return columnHeaders;
	}
	
	public List<String> getRowOfData(Timestamp stamp) {
		return rows.get(stamp);
	}
	
	public Set<Timestamp> getTimestamps(){
		return rows.keySet();
	}
	
	public void addRowOfData(Timestamp stamp, List<String> data){
		rows.put(stamp, data);
	}
	
	public boolean equals(Object object) {
		if(!(object instanceof MultiColumnTimeseriesDataSetImpl)) {
			return false;
		}
		
		MultiColumnTimeseriesDataSetImpl multiColumnTimeseriesDataSetImpl = 
			(MultiColumnTimeseriesDataSetImpl)object; 
		// Column headers are not compared, so only the rows decide equality.
		if(multiColumnTimeseriesDataSetImpl.size() != this.size())
			return false;
		
		Iterator<Timestamp> thisRowsIt = rows.keySet().iterator();
		while(thisRowsIt.hasNext()) {
			Timestamp stamp = thisRowsIt.next();
			try {
			List<String> thisString = this.rows.get(stamp);
			String x1,x2;
			List<String> objectString = multiColumnTimeseriesDataSetImpl.rows.get(stamp);
			// The loop runs over this set's cells. If the other set has no row at this stamp, the
			// NullPointerException gives false. If its row is shorter, the
			// IndexOutOfBoundsException gives false. If its row is longer, the extra cells are
			// ignored: [a,b] equals [a,b,c], but [a,b,c] does not equal [a,b].
			for (int i=0;i<thisString.size();i++)
			{
				x1 = thisString.get(i);
				x2 = objectString.get(i);
				// Both sides' cells are normalised, so a cell "0.5" in one set matches ".5" in the
				// other set.
				if(x1 != null && x1.startsWith("0.")){
					x1=x1.replace("0.", ".");
				}
				if(x2 != null && x2.startsWith("0.")){
					x2=x2.replace("0.", ".");
				}
				// A null cell on either side matches any value.
				if(x1 != null && x2 != null && !x1.equals(x2)) {
					return false;
				}
			}
			} catch(NullPointerException exception) {
				exception.printStackTrace();
				return false;
			} catch(IndexOutOfBoundsException exception) {
				return false;
			}
		}
		return true;
	}

	public MultiColumnTimeseriesDataSetImpl clone() {
		MultiColumnTimeseriesDataSetImpl object = new MultiColumnTimeseriesDataSetImpl();
		// A null header list throws NullPointerException here. Each stamp is rebuilt from
		// getTime(), which keeps only millisecond precision.
		object.columnHeaders = new ArrayList<String>(this.columnHeaders);
		object.rows = new TreeMap<Timestamp, List<String>>();
		Iterator<Timestamp> timestampKeysIt = this.rows.keySet().iterator();
		while(timestampKeysIt.hasNext()) {
			Timestamp timestamp = timestampKeysIt.next();
			object.rows.put(new Timestamp(timestamp.getTime()), new ArrayList<String>(this.rows.get(timestamp)));
		}
		return object;
	}

	public void print(LoggingTimeZone timeZone) {
		 System.out.print("Timestamp(" + timeZone + ")\t");
		// The loop starts at 1, so the first header is not printed and the Timestamp label takes
		// its place, while each row below prints all of its cells after the stamp.
		for(int i =1; i  < columnHeaders.size() ; i++)
		{
			System.out.print(columnHeaders.get(i) + "\t");
		}	
		System.out.println();
		
		for(Timestamp t: rows.keySet())
		{
			System.out.print("\"" + DateUtils.getFormattedStamp(t,timeZone) + "\"");
			
			for(String s: rows.get(t))
			{
				System.out.print("\t" + s);
			}			
			System.out.println("\t");
		}
	}
}
