package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.util.DateUtils;
import cern.accdm.timeseries.access.util.NumericUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * Default POJO implementation of  TimeseriesData
 * 
 */
public class VectorNumericLongData extends VectorNumericData {

	/**
	 * Longs have no null marker, so every element is a real value.
	 */
	private static final long serialVersionUID = -3331196909533863502L;
	private long[] longValues = null;

	public VectorNumericLongData(Timestamp stamp, long[] longValues) {
		super(stamp);
		this.longValues = longValues;

	}

	public VectorNumericLongData(Timestamp stamp, long[] longValues, int[] indexes) {
		super(stamp, indexes);
		this.longValues = longValues;

	}

	/**
	 * Array of vector numeric values as BigDecimal
	 * 
	 */
	@Override
	@Deprecated
	public BigDecimal[] getVectorNumericValues() {
		// Builds a new BigDecimal array on each call. Long to BigDecimal is exact.
		BigDecimal[] bigDecimalValues = new BigDecimal[longValues.length];
		for (int i = 0; i < longValues.length; i++) {
			bigDecimalValues[i] = new BigDecimal(longValues[i]);
		}
		return bigDecimalValues;
	}

	/**
	 * @return Array of double vector numeric values if applicable (else null). NULL values are represented as Double.NaN values
	 */
	@Override
	public double[] getDoubleValues() {
		// Builds a new array on each call. Each element goes through
		// NumericUtils.convertLongToDoubleSafely.
		double[] doubleValues = new double[longValues.length];
		for (int i = 0; i < longValues.length; i++) {
			doubleValues[i] = NumericUtils.convertLongToDoubleSafely(longValues[i]);
		}
		return doubleValues;
	}

	/**
	 * @return Array of long vector numeric values if applicable (else null). NULL values are not possible
	 */
	@Override
	public long[] getLongValues() {
		// Returns the internal array, not a copy.
		return longValues;
	}

	/**
	 * Search by vector index for a vector of data: returns null when the index is not found in the result set.
	 */
	@Override
	@Deprecated
	public BigDecimal getNumericValueAtVectorIndex(int index) {
		// Unlike the base class, a missing index returns null here instead of throwing.
		int position = getPositionIndex(index);
		if (position != -1)
			return getVectorNumericValues()[position];

		return null;
	}

	/**
	 * Search by vector index for a vector of data:
	 * @throws IndexOutOfBoundsException When the index is not found in the result set.
	 */
	@Override
	public double getDoubleValueAtIndex(int index) {
		int position = getPositionIndex(index);
		if (position != -1)
			return NumericUtils.convertLongToDoubleSafely(longValues[position]);

		throw INDEX_OUT_OF_BOUND_EXCEPTION;
	}

	/**
	 * Search by vector index for a vector of data:
	 * 
	 * @throws IndexOutOfBoundsException When the index is not found in the result set.
	 */
	@Override
	public long getLongValueAtIndex(int index) {
		int position = getPositionIndex(index);
		if (position != -1)
			return longValues[position];

		throw INDEX_OUT_OF_BOUND_EXCEPTION;
	}

	@Override
	public TimeseriesData clone() {
		// Deep copy: a new stamp plus copied value and, for subsets, index arrays.
		if (isSubSet())
			return new VectorNumericLongData(new Timestamp(getStamp().getTime()), Arrays
					.copyOf(longValues, longValues.length), Arrays.copyOf(indexes, indexes.length));

		return new VectorNumericLongData(new Timestamp(getStamp().getTime()), Arrays.copyOf(longValues,
				longValues.length));
	}

	@Override
	public boolean equals(Object obj) {
		VectorNumericLongData vn = null;

		if (!(obj instanceof VectorNumericLongData))
			return false;
		if (super.equals(obj)) {
			vn = (VectorNumericLongData) obj;

			if (vn.longValues.length != longValues.length)
				return false;

			for (int i = 0; i < vn.longValues.length; i++) {
				// Exact comparison, since longs need no tolerance.
				if (longValues[i] != vn.longValues[i])
					return false;
			}

			return true;
		}
		return false;

	}

	@Override
	public void print(LoggingTimeZone timezone) {
		StringBuffer vs = new StringBuffer("{");

		// Expects at least one value; the last element is appended separately to close the brace.
		for (int i = 0; i < longValues.length - 1; i++) {
			vs.append(longValues[i] + ",");
		}
		vs.append(longValues[longValues.length - 1] + "}");

		if (isSubSet()) {
			StringBuffer idx = new StringBuffer("{");
			for (int i = 0; i < getVectorNumericIndexes().length - 1; i++) {
				idx.append(getVectorNumericIndexes()[i] + ",");
			}
			idx.append(getVectorNumericIndexes()[getVectorNumericIndexes().length - 1] + "}");
			System.out.println("\tTimestamp(" + timezone + "): \""
					+ DateUtils.getFormattedStamp(getStamp(), timezone) + "\" Values: " + vs + " Indexes:" + idx);
		} else
			System.out.println("\tTimestamp(" + timezone + "): \""
					+ DateUtils.getFormattedStamp(getStamp(), timezone) + "\" Values: " + vs);
	}

	@Override
	public void appendDelimitedValues(StringBuilder sb, String delimiter) {
		// Expects at least one value. The delimiter goes between elements only, never after the
		// last.
		sb.append(longValues[0]);
		for (int k = 1; k < longValues.length; k++) {
			sb.append(delimiter);
			sb.append(longValues[k]);
		}

	}

	@Override
	public int getElementCount() {
		return longValues.length;
	}
	
	@Override
	public String toStringValue(int index) {
		return String.valueOf(getLongValueAtIndex(index));
	}

	@Override
	public boolean isNullValue(int index) throws NoSuchMethodException {
		// Always false: a long vector has no representation for a missing value.
		return false;
	}

	@Override
	public String toStringValue() throws NoSuchMethodException {
		if (longValues != null)
			return "long array with " + longValues.length + " values";
		return null;
	}

	@Override
	public TimeseriesData alignToTimestamp(final Timestamp timestamp) throws NoSuchMethodException {
		// The new object shares the value and index arrays with this one, so changes to either
		// show in both.
		return new VectorNumericLongData(timestamp, longValues, indexes);
	}
}
