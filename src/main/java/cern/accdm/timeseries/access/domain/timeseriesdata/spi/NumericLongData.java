/*
 * Holds one timestamped long sample and answers it as long, double, decimal text or exact
 * BigDecimal; it mirrors the double variant but has no missing-value marker.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.util.NumericUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class NumericLongData extends NumericData {

	private static final long serialVersionUID = 8090057749273922119L;
	private long longValue;

	public NumericLongData(Timestamp stamp, long value) {
		super(stamp);
		longValue = value;
	}
	 
	/**
	 * without data loss
	 */
	@Override
	@Deprecated
	public BigDecimal getNumericValue() {
		// Every long fits a BigDecimal exactly, so there is no null or rounding case here.
		return new BigDecimal(longValue);
	}

	@Override
	public double getDoubleValue() {
		return NumericUtils.convertLongToDoubleSafely(longValue);
	}
	
	@Override
	public long getLongValue() {
		return longValue;
	}

	@Override
	public NumericLongData clone() {
		// A fresh Timestamp keeps the copy's stamp independent of this one.
		return new NumericLongData(
				new Timestamp(getStamp().getTime()),
				getLongValue());
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof NumericLongData))
			return false;
		else if(super.equals(obj)){
			NumericLongData n = (NumericLongData)obj;
			return longValue == n.longValue;
		}
		else
			return false;
	}

	@Override
	public String toStringValue() {
		return String.valueOf(longValue);
	}

	@Override
	public boolean isNullValue() {
		// A primitive long has no spare value for missing data, so a sample of this class never
		// reports itself as null.
		return false;
	}

	@Override
	public TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException {
		// The given timestamp object is stored as is, not copied.
		return new NumericLongData(timestamp, longValue);
	}
	
	@Override
	public int compareValueTo(TimeseriesData data) throws NoSuchMethodException{
		if(!(data instanceof NumericLongData))
			throw new NoSuchMethodException("Cannot compare different classes");
		// Only other long samples are accepted; any other class, including the double variant,
		// throws NoSuchMethodException.
		return Long.compare(this.longValue, data.getLongValue()); 
	}

}
