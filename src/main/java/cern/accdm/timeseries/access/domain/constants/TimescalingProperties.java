package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Holds the settings used for downsampling: the algorithm, and the number of time intervals of the given
 * unit that make up one bucket.
 */
public class TimescalingProperties implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final ScaleAlgorithm scaleAlgorithm;

	private final int scaleSize;

	private final LoggingTimeInterval timeInterval;

	private TimescalingProperties(ScaleAlgorithm scaleAlgorithm, int scaleSize, LoggingTimeInterval timeInterval)
	{
		this.scaleAlgorithm = scaleAlgorithm;
		this.scaleSize = scaleSize;
		this.timeInterval = timeInterval;
	}

	public static TimescalingProperties getTimeScaleProperties(ScaleAlgorithm scaleAlgorithm, int scaleSize,
			LoggingTimeInterval timeInterval)
	{
		return new TimescalingProperties(scaleAlgorithm, scaleSize, timeInterval);
	}

	public ScaleAlgorithm getScaleAlgorithm()
	{
		return scaleAlgorithm;
	}

	public int getScaleSize()
	{
		return scaleSize;
	}

	public LoggingTimeInterval getTimeInterval()
	{
		return timeInterval;
	}

	@Override
	public String toString()
	{
		return scaleAlgorithm + " per " + scaleSize + " " + timeInterval;
	}
}
