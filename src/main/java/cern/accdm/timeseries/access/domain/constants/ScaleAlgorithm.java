package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Defines a list for defining scale algorithms for resampling algorithms.
 */
public enum ScaleAlgorithm implements Serializable
{
	AVG, MIN, MAX, REPEAT, INTERPOLATE, SUM, COUNT;
	
	
	/**
	 * Method to return the String representation of this enumeration containing all the possible values.
	 *
	 * @return String representation of this enumeration containing all the possible values.
	 */
	public static String getValues()
	{
		StringBuffer s = new StringBuffer();
		
		for (ScaleAlgorithm sa : values())
		{
			s.append(sa.name() + ",");
		}

		// Cuts the trailing comma, giving "AVG,MIN,MAX,REPEAT,INTERPOLATE,SUM,COUNT". The enum is
		// never empty, so the length is at least one.
		return s.substring(0, s.length() - 1);
	}
}
