/*
 * Collects FundamentalVariableStatistics in a list in insertion order, with add, get by position,
 * remove and size. It also works out the overall time span of the whole set. getMinStamp and
 * getMaxStamp scan every entry, and append copies the entries of another set by position.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatistics;
import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatisticsSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of the FundamentalVariableStatisticsSet interface.
 *
 */
public class FundamentalVariableStatisticsSetImpl
	implements
		FundamentalVariableStatisticsSet, Serializable
{
	private static final long serialVersionUID = 8087998950634157014L;
	
	/**
	 * Duplicates are allowed, and positions passed to getFundamentalStatistics are plain list
	 * indexes.
	 */
	ArrayList<FundamentalVariableStatistics> fundamentalVariableStatistics = new ArrayList<FundamentalVariableStatistics>();
	
	public void addFundamentalVariableStatistics(FundamentalVariableStatistics fundamentalVariableStatistics) {
		this.fundamentalVariableStatistics.add(fundamentalVariableStatistics);
	}

	public FundamentalVariableStatistics getFundamentalStatistics(int position) {
		return this.fundamentalVariableStatistics.get(position);
	}

	public void removeFundamentalVariableStatistics(FundamentalVariableStatistics fundamentalVariableStatistics) 
	{
		// Removes only the first entry that matches by equals; if no entry matches, nothing
		// changes.
		this.fundamentalVariableStatistics.remove(fundamentalVariableStatistics);
	}

	public int size() {
		return this.fundamentalVariableStatistics.size();
	}

	public Timestamp getMinStamp() 
	{
		Iterator<FundamentalVariableStatistics> itr = this.fundamentalVariableStatistics.iterator();
		Timestamp minStamp = null;
		while(itr.hasNext()) {
			FundamentalVariableStatistics next = itr.next();
			// The first entry seeds the minimum so that the comparison below always has a value.
			// On an empty set the loop never runs and null is returned. An entry whose min time is
			// null throws NullPointerException. Example: min times of 10:00, 09:00 and 11:00 give
			// 09:00.
			if(minStamp == null) {
				minStamp = next.getMinTime();
			}
			
			if(minStamp.after(next.getMinTime())) {
				minStamp = next.getMinTime();
			}			
		}
		return minStamp;
	}

	public Timestamp getMaxStamp() 
	{
		Iterator<FundamentalVariableStatistics> itr = this.fundamentalVariableStatistics.iterator();
		Timestamp maxStamp = null;
		while(itr.hasNext()) {
			FundamentalVariableStatistics next = itr.next();
			// This mirrors getMinStamp: an empty set gives null, and max times of 10:00, 12:00 and
			// 11:00 give 12:00.
			if(maxStamp == null) {
				maxStamp = next.getMaxTime();
			}
			
			if(maxStamp.before(next.getMaxTime())) {
				maxStamp = next.getMaxTime();
			}			
		}
		return maxStamp;
	}
	
	/*
	 * Appends all statistics of the given set to this set, unchanged.
	 */
	public void append(FundamentalVariableStatisticsSet fundamentalStats)
	{
		// The source is read only through its size and positional get, and the same objects are
		// added, not copies.
		for(int i=0; i < fundamentalStats.size() ; i++){
			this.fundamentalVariableStatistics.add( fundamentalStats.getFundamentalStatistics(i) );
		}
	}

}
