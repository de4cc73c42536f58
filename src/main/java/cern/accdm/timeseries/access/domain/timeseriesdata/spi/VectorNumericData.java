package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Default POJO implementation of  TimeseriesData
 * 
 */
public abstract class VectorNumericData extends AbstractTimeseriesDataImpl {

	/**
	 * Base for numeric vectors. When indexes is null, positions equal vector indexes. Otherwise
	 * indexes[i] names the vector index of value i.
	 */
	private static final long serialVersionUID = -3331196909533863502L;
	protected int[] indexes = null;

	/**
	 * These two exceptions are single shared instances. Their stack traces point at class
	 * initialisation, not at the failing lookup.
	 */
	protected static final IndexOutOfBoundsException INDEX_OUT_OF_BOUND_EXCEPTION = new IndexOutOfBoundsException("Index not found");
	protected static final ArrayStoreException ARRAY_STORE_EXCEPTION = new ArrayStoreException(
			"The type contained in the array is not recognized. Contact BE/CO/DM");

	protected VectorNumericData(Timestamp stamp, int[] indexes) {
		super(stamp);
		this.indexes = indexes;

	}

	protected VectorNumericData(Timestamp stamp) {
		super(stamp);
	}

	/**
	 * @deprecated (DO NOT USE! USE DIRECTLY THE TYPED VALUES getLongValues or getDoubleValues) Array of BigDecimal vector
	 *             numeric values( float, double, long, etc -- NULL values are represented as null values ...data ...dimension depending upon size>1)
	 */
	@Override
	@Deprecated
	public abstract BigDecimal[] getVectorNumericValues();

	/**
	 * @return Array of double vector numeric values if applicable (else null). NULL values are represented as Double.NaN values
	 */
	@Override
	public abstract double[] getDoubleValues();

	/**
	 * @return Array of long vector numeric values if applicable (else null). NULL values are not possible
	 */
	@Override
	public abstract long[] getLongValues();

	/*
	 * Maps a vector index to its position in the values array; returns -1 if this subset does not contain the index.
	 */
	protected int getPositionIndex(int index) {

		// Without a subset the index is used as the position unchecked. An index out of range then
		// fails on the array access itself.
		if (!isSubSet())
			return index;

		// Linear scan; the first match wins. For indexes [0, 5], index 5 gives position 1 and
		// index 3 gives -1.
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i]==index)
				return i;
		}

		return -1;
	}

	/**
	 * @deprecated (DO NOT USE) Search by vector index for a vector of data:
	 * 
	 * @throws IndexOutOfBoundsException When the index is not found in the result set.
	 */
	@Override
	@Deprecated
	public BigDecimal getNumericValueAtVectorIndex(int index) {

		// Converts the whole array to BigDecimal on each call, only to read one element.
		int position = getPositionIndex(index);
		if (position != -1)
			return getVectorNumericValues()[position];

		throw INDEX_OUT_OF_BOUND_EXCEPTION;
	}

	/**
	 * Search by vector index for a vector of data:
	 * 
	 * @throws IndexOutOfBoundsException When the index is not found in the result set.
	 */
	@Override
	public abstract double getDoubleValueAtIndex(int index);

	/**
	 * Search by vector index for a vector of data:
	 * 
	 * @throws IndexOutOfBoundsException When the index is not found in the result set.
	 */
	@Override
	public abstract long getLongValueAtIndex(int index);

	/**
	 * This method returns true in case this dataset does not
	 * contain all the original elements of the vector, and so we need to get the indexes array of its values.
	 *
	 */
	@Override
	public Boolean isSubSet() {
		// Boxed Boolean; never null here, since it is derived from the indexes field.
		return indexes != null;
	}

	/**
	 * The indexes corresponding to the positions from the Vector(if so) This means that if we select a vector with 2 elements in
	 * it, from the vector for index 0 and 5, we will receive a array with a length 2, and the indexes attribute with the values
	 * [0,5]
	 * 
	 */
	@Override
	public int[] getVectorNumericIndexes() {

		return indexes;
	}

	@Override
	public abstract void print(LoggingTimeZone timezone);

	@Override
	public VariableDataType getVariableDataType() {

		return VariableDataType.VECTOR_NUMERIC;
	}

	/**
	 * Append numeric values delimited.
	 * 
	 * @param sb the stringbuilder to append to
	 * @param delimiter the delimiter
	 */
	public abstract void appendDelimitedValues(StringBuilder sb, String delimiter);

	/**
	 * Gets the element count.
	 * 
	 * @return the element count
	 */
	public abstract int getElementCount();

	/**
	 * To string value at index.
	 * 
	 * @param index the index
	 * @return the string
	 */
	@Override
	public abstract String toStringValue(int index);
}
