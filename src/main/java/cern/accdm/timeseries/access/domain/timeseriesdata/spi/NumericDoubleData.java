/*
 * Holds one timestamped double sample, with NaN standing for a missing value; it answers as
 * double, long, text or exact decimal, and supports copying, re-stamping and value comparison
 * against samples of the same class.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.util.NumericUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class NumericDoubleData extends NumericData {

	private static final long serialVersionUID = 8090057749273922119L;
	private double doubleValue;

	public NumericDoubleData(Timestamp stamp, double value) {
		super(stamp);
		doubleValue = value;
	}
	 
	/**
	 * without data loss, so return null if the data is nan
	 */
	@Override
	@Deprecated
	public BigDecimal getNumericValue() {
		// NaN is screened out because the BigDecimal double constructor rejects it; other values
		// give the exact binary expansion, so 0.1 yields
		// 0.1000000000000000055511151231257827021181583404541015625.
		return !Double.isNaN(getDoubleValue()) ? new BigDecimal(getDoubleValue()): null;
	}

	@Override
	public double getDoubleValue() {
		return doubleValue;
	}
	
	@Override
	public long getLongValue() {
		return NumericUtils.convertDoubleToLongSafely(doubleValue);
	}

	@Override
	public NumericDoubleData clone() {
		// The copy gets its own Timestamp, so changing one sample's stamp leaves the other alone.
		return new NumericDoubleData(
				new Timestamp(getStamp().getTime()),
				getDoubleValue());
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof NumericDoubleData))
			return false;
		else if(super.equals(obj)){
			NumericDoubleData n = (NumericDoubleData)obj;
			// The NaN test is needed because NaN == NaN is false in Java, which would make a
			// missing value unequal to itself.
			return doubleValue == n.doubleValue
					|| (Double.isNaN(doubleValue) && Double.isNaN(n.doubleValue));
		}
		else
			return false;
	}

	@Override
	public String toStringValue() {
		return NumericUtils.convertDoubleToStringEfficiently(getDoubleValue());
	}

	@Override
	public boolean isNullValue() {
		return Double.isNaN(doubleValue);
	}

	@Override
	public TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException {
		// The given timestamp object is stored as is, not copied.
		return new NumericDoubleData(timestamp, doubleValue);
	}
	
	@Override
	public int compareValueTo(TimeseriesData data) throws NoSuchMethodException{
		if(!(data instanceof NumericDoubleData))
			throw new NoSuchMethodException("Cannot compare different classes");
		// Double.compare sorts NaN above every number and -0.0 below 0.0.
		return Double.compare(this.doubleValue, data.getDoubleValue()); 
	}

}
