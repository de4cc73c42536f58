/*
 * Holds a timestamped double value paired with a status text, with NaN marking a missing value;
 * the value drives conversion, null checks and ordering, while the status takes part only in
 * equality, copying and printing.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.util.DateUtils;
import cern.accdm.timeseries.access.util.NumericUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class NumericStatusData extends AbstractTimeseriesDataImpl {

	private static final long serialVersionUID = 4604216060420219106L;
	/**
	 * NaN when no value is present, including when the deprecated constructor receives a null
	 * BigDecimal.
	 */
	private double value;
	/**
	 * May be null; nothing here rejects it.
	 */
	private String status;

	@Deprecated
	public NumericStatusData(Timestamp stamp, BigDecimal value, String status) {
		super(stamp);
		// BigDecimal.doubleValue may round, so a value with more digits than a double holds does
		// not survive exactly.
		this.value = value != null ? value.doubleValue() : Double.NaN;
		this.status = status;
	}
	
	public NumericStatusData(Timestamp stamp, double value, String status) {
		super(stamp);
		this.value = value;
		this.status = status;
	}

	@Override
	public String getNumericStatus() {
		return status;
	}
	 
	/**
	 * without data loss, so return null if the data is nan
	 */
	@Override
	@Deprecated
	public BigDecimal getNumericValue() {
		// NaN is screened out because the BigDecimal double constructor rejects it; the result is
		// the exact binary expansion of the stored double.
		return !Double.isNaN(value) ? new BigDecimal(value) : null;
	}

	@Override
	public double getDoubleValue() {
		return value;
	} 
	
	@Override
	public long getLongValue() {
		return NumericUtils.convertDoubleToLongSafely(value);
	}

	@Override
	public NumericStatusData clone() {
		return new NumericStatusData(
				new Timestamp(getStamp().getTime()),
				value, status);
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof NumericStatusData))
			return false;
		else if(super.equals(obj)){
			NumericStatusData ns = (NumericStatusData)obj;
			// Both value and status must match. Two NaN values count as equal,
			// and a null status equals only another null status.
			return (value == ns.value || (Double.isNaN(value) && Double.isNaN(ns.value)))
					&& (status == null ? ns.status == null : status.equals(ns.status));
		}
		else
			return false;
	}

	@Override
	public void print(LoggingTimeZone timezone) {
		// Writes one tab-indented line to standard output, with the stamp formatted for the given
		// zone and the raw double and status appended.
		System.out.println(
				"\tTimestamp(" + timezone + "): \""
						+ DateUtils.getFormattedStamp(getStamp(), timezone)
						+ "\" Value: " + value + " Status: " + status);
	}

	@Override
	public VariableDataType getVariableDataType() {
		return VariableDataType.NUMERIC_STATUS;
	}

	@Override
	public String toStringValue() {
		return NumericUtils.convertDoubleToStringEfficiently(value);
	}

	@Override
	public boolean isNullValue() {
		// A NaN value counts as null even when a status is present.
		return Double.isNaN(value);
	}

	@Override
	public TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException {
		return new NumericStatusData(timestamp, value, status);
	}
	
	@Override
	public int compareValueTo(TimeseriesData data) throws NoSuchMethodException{
		if(!(data instanceof NumericStatusData))
			throw new NoSuchMethodException("Cannot compare different classes");
		// Status is ignored, so two samples with equal values but different statuses compare as 0
		// while equals still tells them apart.
		return Double.compare(value, data.getDoubleValue()); 
	}

}
