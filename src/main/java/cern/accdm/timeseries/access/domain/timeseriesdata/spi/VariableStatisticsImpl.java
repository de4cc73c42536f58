package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatistics;
import cern.accdm.timeseries.access.util.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;

/**
 * Default POJO implementation of VariableStatistics
 * 
 * 
 */
public class VariableStatisticsImpl implements VariableStatistics, Serializable {

	/**
	 * The statistics are computed over one storage period. Min and max may be null when the period
	 * holds no samples.
	 */
	private static final long serialVersionUID = 1874270701960649777L;
	private Timestamp maxTstamp;
	private Timestamp minTstamp;
	private long valueCount;
	private String variableName;
	private BigDecimal maxValue;
	private BigDecimal minValue;
	private BigDecimal avgValue;
	private BigDecimal stddevValue;

	public VariableStatisticsImpl(Timestamp maxTstamp, Timestamp minTstamp, long valueCount, BigDecimal maxValue,
			BigDecimal minValue, BigDecimal avgValue, BigDecimal stddevValue) {

		this.maxTstamp = maxTstamp;
		this.minTstamp = minTstamp;
		this.valueCount = valueCount;
		this.maxValue = maxValue;
		this.minValue = minValue;
		// Average and deviation are rounded to the larger precision of min and max. For min 1.25
		// and max 10.5, both of precision 3, an average of 3.14159 becomes 3.14. A non-null
		// average or deviation therefore needs non-null min and max.
		this.avgValue = avgValue != null ? avgValue.round(new MathContext(Math.max(minValue.precision(), maxValue
				.precision()))) : null;
		this.stddevValue = stddevValue != null ? stddevValue.round(new MathContext(Math.max(minValue.precision(),
				maxValue.precision()))) : null;

	}

	/**
	 * Precise timestamp of the maximum value occurred in the variable storage period
	 * 
	 */
	@Override
	public Timestamp getMaxTstamp() {

		return maxTstamp;
	}

	/**
	 * Precise timestamp of the minimum value occurred in the variable storage period
	 * 
	 */
	@Override
	public Timestamp getMinTstamp() {

		return minTstamp;
	}

	/**
	 * Number of values for the variable in the given period
	 * 
	 */
	@Override
	public long getValueCount() {

		return valueCount;
	}

	/**
	 * The name is set after construction, because the constructor does not take it.
	 */
	@Override
	public void setVariableName(String name) {

		this.variableName = name;
	}

	/**
	 * Timeseries variable name associated with the statistics
	 * 
	 */
	@Override
	public String getVariableName() {

		return variableName;
	}

	/**
	 * Maximum value as numeric passed to the constructor; null means no samples exist in searched data.
	 * 
	 */
	@Override
	public BigDecimal getMaxValue() {

		return maxValue;
	}

	/**
	 * Minimum value as numeric passed to the constructor; null means no samples exist in searched data.
	 * 
	 */
	@Override
	public BigDecimal getMinValue() {

		return minValue;
	}

	/**
	 * Sets the maximum stamp.
	 * 
	 * @param maxTstamp the new max tstamp
	 */
	public void setMaxTstamp(Timestamp maxTstamp) {

		this.maxTstamp = maxTstamp;
	}

	/**
	 * Sets the maximum value.
	 * 
	 * @param maxValue the new max value
	 */
	public void setMaxValue(BigDecimal maxValue) {

		this.maxValue = maxValue;
	}

	/**
	 * Sets the minimum tstamp.
	 * 
	 * @param minTstamp the new min tstamp
	 */
	public void setMinTstamp(Timestamp minTstamp) {

		this.minTstamp = minTstamp;
	}

	/**
	 * Sets the minimum value.
	 * 
	 * @param minValue the new min value
	 */
	public void setMinValue(BigDecimal minValue) {

		this.minValue = minValue;
	}

	/**
	 * Sets the value count.
	 * 
	 * @param valueCount the new value count
	 */
	public void setValueCount(long valueCount) {

		this.valueCount = valueCount;
	}

	@Override
	public BigDecimal getAvgValue() {

		return avgValue;
	}

	/**
	 * Sets the average value.
	 * 
	 * @param avgValue the new average value
	 */
	public void setAvgValue(BigDecimal avgValue) {

		this.avgValue = avgValue;
	}

	@Override
	public BigDecimal getStandardDeviationValue() {

		return stddevValue;
	}

	/**
	 * Sets the standard deviation value.
	 * 
	 * @param stddevValue the new standard deviation value
	 */
	public void setStandardDeviationValue(BigDecimal stddevValue) {

		this.stddevValue = stddevValue;
	}

	/**
	 * Maximum timestamp formatted in the time zone of the caller
	 * 
	 */
	@Override
	public String getFormattedMaxTstamp(LoggingTimeZone timeZone) {

		// Returns null rather than formatting when no maximum timestamp is set.
		return maxTstamp != null ? DateUtils.getFormattedStamp(maxTstamp, timeZone) : null;
	}

	/**
	 * Minimum timestamp formatted in the time zone of the caller
	 * 
	 */
	@Override
	public String getFormattedMinTstamp(LoggingTimeZone timeZone) {

		return minTstamp != null ? DateUtils.getFormattedStamp(minTstamp, timeZone) : null;
	}

	/**
	 * Sampling frequency
	 * 
	 */
	@Override
	public double getFrequencyHz() {

		// Divides the count by the span rounded up to whole seconds. For 10 values over 4500 ms,
		// ceil(4.5) = 5 and the result is 2.0 Hz. With equal stamps the divisor is 0, giving
		// Infinity, or NaN when the count is also 0.
		return minTstamp != null ? valueCount / Math.ceil((maxTstamp.getTime() - minTstamp.getTime()) / 1000.) : Double.NaN;
	}
}
