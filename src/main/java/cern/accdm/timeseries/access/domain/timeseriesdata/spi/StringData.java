/*
 * Holds one timestamped text value, where a null value means missing; it supports copying,
 * re-stamping, printing and equality, and reports itself as TEXT.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.util.DateUtils;

import java.sql.Timestamp;

public class StringData extends AbstractTimeseriesDataImpl {

	private static final long serialVersionUID = 5084923976432395191L;
	private String value;

	public StringData(Timestamp stamp, String value) {
		super(stamp);
		this.value = value;
	}

	@Override
	public String getVarcharValue() {
		return value;
	}

	@Override
	public StringData clone() {
		// Only the Timestamp is copied; the String is immutable and can be shared.
		return new StringData(new Timestamp(getStamp().getTime()), value);
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof StringData))
			return false;
		else if(super.equals(obj)){
			StringData n = (StringData)obj;
			// A null value (missing value) equals only another null value.
			return value == null ? n.value == null : value.equals(n.value);
		}
		else
			return false;
	}

	@Override
	public void print(LoggingTimeZone timezone) {
		// Writes one tab-indented line to standard output, with the stamp formatted in the given
		// zone.
		System.out.println(
				"\tTimestamp(" + timezone + "): \""
						+ DateUtils.getFormattedStamp(getStamp(), timezone)
						+ "\" Value: " + value);
	}

	@Override
	public VariableDataType getVariableDataType() {
		return VariableDataType.TEXT;
	}

	@Override
	public boolean isNullValue() throws NoSuchMethodException {
		// Null is the only missing marker; an empty string counts as a present value.
		return value == null;
	}

	@Override
	public String toStringValue() throws NoSuchMethodException {
		// Returns the value unchanged, so a missing value comes back as null rather than as text.
		return value;
	}

	@Override
	public TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException {
		// The given timestamp object is stored without a copy.
		return new StringData(timestamp, value);
	}
	
}
