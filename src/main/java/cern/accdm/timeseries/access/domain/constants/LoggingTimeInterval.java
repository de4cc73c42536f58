package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Defines a list for defining logging time intervals.
 */
public enum LoggingTimeInterval implements Serializable
{
	/** SECOND */
	SECOND("SECOND", 1000), 
	
	/** MINUTE */
	MINUTE("MINUTE", 60*1000), 
	
	/** HOUR */
	HOUR("HOUR", 60*60*1000), 
	
	/** DAY */
	DAY("DAY", 24*60*60*1000), 
	
	/** WEEK */
	WEEK("WEEK", 7*24*60*60*1000),
	
	/** MONTH */
	MONTH("MONTH (30D)", 30L*24*60*60*1000), 
	
	/** YEAR */
	YEAR("YEAR (365D)", 365L*24*60*60*1000);
	
	/**
	 * Interval length in milliseconds. WEEK is 604,800,000, which still fits in an int. MONTH and
	 * YEAR start with 30L and 365L because 365 days (31,536,000,000 ms) would overflow int
	 * arithmetic.
	 */
	long timeMs;
	String label = "";
	
	private LoggingTimeInterval(String s, long msLength)
	{
		timeMs = msLength;
		label = s;
	}
	
    /**
     * Confers time interval interpretation capabilities to the enum.
     *
     * @return the time interval in milliseconds.
     */
	public long getTimeMs()
	{
		return timeMs;
	}
	
	/**
	 * String conversion method.
	 */
	public String toString()
	{
		// Returns the label, not the constant name, so MONTH prints as "MONTH (30D)".
		return label;
	}

	/**
	 * Method to return the String representation of this enumeration containing all the possible values.
	 *
	 * @return String representation of this enumeration containing all the possible values.
	 */
	public static String getValues()
	{
		StringBuffer s = new StringBuffer();
		
		for (LoggingTimeInterval sf : values())
		{
			s.append(sf.name() + ",");
		}

		// Cuts the trailing comma and lists constant names, e.g. "SECOND,MINUTE,...,YEAR".
		return s.substring(0, s.length() - 1);
	}
}
