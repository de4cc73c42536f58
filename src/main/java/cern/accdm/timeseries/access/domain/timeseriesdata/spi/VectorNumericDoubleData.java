/*
 * Holds one timestamped vector of doubles, where NaN marks a null element. When an indexes array
 * is present, the sample is a subset: doubleValues[i] is the element at vector index indexes[i],
 * and lookups by vector index go through getPositionIndex to find the array position. Conversions
 * to long and string go through NumericUtils element by element. Only clone copies the arrays; the
 * other methods that build a new sample share them.
 */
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
public class VectorNumericDoubleData extends VectorNumericData {
	private static final long serialVersionUID = -3331196909533863502L;
	/**
	 * Stored by reference, so the caller's array and this object see the same elements.
	 */
	private double[] doubleValues = null;

	public VectorNumericDoubleData(Timestamp stamp, double[] doubleValues) {
		super(stamp);
		this.doubleValues = doubleValues;

	}

	/**
	 * indexes[i] names the vector index of doubleValues[i], so both arrays are expected to have
	 * the same length.
	 */
	public VectorNumericDoubleData(Timestamp stamp, double[] doubleValues, int[] indexes) {
		super(stamp, indexes);
		this.doubleValues = doubleValues;

	}

	/**
	 * Array of vector numeric values as BigDecimal -- NaN values are represented as null values
	 * 
	 */
	@Override
	@Deprecated
	public BigDecimal[] getVectorNumericValues() {

		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long expansion
		// rather than 0.1.
		BigDecimal[] bigDecimalValues = new BigDecimal[doubleValues.length];
		for (int i = 0; i < doubleValues.length; i++)
			bigDecimalValues[i] = !Double.isNaN(doubleValues[i]) ? new BigDecimal(doubleValues[i]) : null;
		return bigDecimalValues;
	}

	/**
	 * @return Array of double vector numeric values if applicable (else null). NULL values are represented as Double.NaN values
	 */
	@Override
	public double[] getDoubleValues() {
		// Returns the internal array itself, so writes by a caller change this sample.
		return doubleValues;
	}

	/**
	 * @return Array of long vector numeric values if applicable (else null). NULL values are not possible
	 */
	@Override
	public long[] getLongValues() {
		// Builds a new array on each call.
		long[] longValues = new long[doubleValues.length];
		for (int i = 0; i < doubleValues.length; i++) {
			longValues[i] = NumericUtils.convertDoubleToLongSafely(doubleValues[i]);
		}
		return longValues;
	}

	@Override
	public double getDoubleValueAtIndex(int index) {
		// Example: with indexes {0, 5}, index 5 maps to position 1, and index 3 maps to -1 and
		// throws the shared exception.
		int position = getPositionIndex(index);
		if (position != -1)
			return doubleValues[position];

		throw INDEX_OUT_OF_BOUND_EXCEPTION;
	}

	@Override
	public long getLongValueAtIndex(int index) {
		int position = getPositionIndex(index);
		if (position != -1)
			return NumericUtils.convertDoubleToLongSafely(doubleValues[position]);

		throw INDEX_OUT_OF_BOUND_EXCEPTION;
	}

	@Override
	public TimeseriesData clone() {
		// Copies the timestamp and both arrays, so the clone shares no mutable state with this
		// object.
		if (isSubSet())
			return new VectorNumericDoubleData(new Timestamp(getStamp().getTime()), Arrays.copyOf(doubleValues,
					doubleValues.length), Arrays.copyOf(indexes, indexes.length));

		return new VectorNumericDoubleData(new Timestamp(getStamp().getTime()), Arrays.copyOf(doubleValues,
				doubleValues.length));

	}

	@Override
	public boolean equals(Object obj) {
		VectorNumericDoubleData vn = null;

		if (!(obj instanceof VectorNumericDoubleData))
			return false;
		// Elements are compared only after superclass equality holds; lengths must match and each
		// pair must pass NumericUtils.areEqual.
		if (super.equals(obj)) {
			vn = (VectorNumericDoubleData) obj;

			if (vn.doubleValues.length != doubleValues.length)
				return false;

			for (int i = 0; i < vn.doubleValues.length; i++) {
				if (!NumericUtils.areEqual(doubleValues[i], vn.doubleValues[i]))
					return false;
			}

			return true;
		}
		return false;

	}

	@Override
	public void print(LoggingTimeZone timezone) {
		// Produces "{a,b,c}": the last element is appended outside the loop to avoid a trailing
		// comma, so at least one value is expected.
		StringBuffer vs = new StringBuffer("{");

		for (int i = 0; i < getDoubleValues().length - 1; i++)
			vs.append(NumericUtils.convertDoubleToStringEfficiently(getDoubleValues()[i]) + ",");

		vs.append(NumericUtils.convertDoubleToStringEfficiently(getDoubleValues()[getDoubleValues().length - 1]) + "}");

		// For a subset, the vector indexes are printed in the same brace format after the values.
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
		// Every element goes through NumericUtils, so NaN is left empty.
		sb.append(NumericUtils.convertDoubleToStringEfficiently(doubleValues[0]));
		// The delimiter goes only between elements, with none leading or trailing.
		for (int k = 1; k < doubleValues.length; k++) {
			sb.append(delimiter);
			sb.append(NumericUtils.convertDoubleToStringEfficiently(doubleValues[k]));
		}
	}

	@Override
	public int getElementCount() {
		return doubleValues.length;
	}

	@Override
	public String toStringValue(int index) {
		// Takes a vector index, so subset mapping and the not-found exception apply.
		return NumericUtils.convertDoubleToStringEfficiently(getDoubleValueAtIndex(index));
	}

	@Override
	public boolean isNullValue(int index) throws NoSuchMethodException {
		// Null at a vector index means its stored double is NaN.
		return Double.isNaN(getDoubleValueAtIndex(index));
	}

	@Override
	public String toStringValue() throws NoSuchMethodException {
		// Describes only the length, for example "double array with 3 values".
		if (doubleValues != null)
			return "double array with " + doubleValues.length + " values";
		return null;
	}

	@Override
	public TimeseriesData alignToTimestamp(final Timestamp timestamp) throws NoSuchMethodException {
		// Unlike clone, the new sample shares this object's value and index arrays.
		return new VectorNumericDoubleData(timestamp, doubleValues, indexes);
	}
}
