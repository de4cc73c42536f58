/*
 * Records statistics for one fundamental destination: its name, the destination, how many times it
 * occurs, a duration, and its earliest and latest timestamps. All values are set once in the
 * constructor and returned by the getters; the fields have package access, so other classes in
 * this package can also reach them.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatistics;

import java.io.Serializable;
import java.sql.Timestamp;

public class FundamentalVariableStatisticsImpl 
	implements 
		FundamentalVariableStatistics, Serializable 
{
	private static final long serialVersionUID = -6512027857257312070L;
	
	String fundamentalName;
	String destination;
	int occurrences;
	float duration;
	Timestamp minTime;
	Timestamp maxTime;
	
	/**
	 * The Timestamp objects are stored as given, not copied, so a caller who later changes them
	 * also changes what getMinTime and getMaxTime return.
	 */
	public FundamentalVariableStatisticsImpl(String name, String destination, int occurrences, float duration, Timestamp minTime, Timestamp maxTime) 
	{
		this.fundamentalName = name;
		this.destination = destination;
		this.occurrences = occurrences;
		this.duration = duration;
		this.minTime = minTime;
		this.maxTime = maxTime;
	}

	public String getDestination() 
	{
		return destination;
	}

	public float getDuration() 
	{
		return duration;
	}

	public String getFundamentalName() 
	{
		return fundamentalName;
	}

	public int getOccurrences() 
	{
		return occurrences;
	}

	public Timestamp getMinTime() 
	{
		return minTime;
	}

	public Timestamp getMaxTime() 
	{
		return maxTime;
	}
}
