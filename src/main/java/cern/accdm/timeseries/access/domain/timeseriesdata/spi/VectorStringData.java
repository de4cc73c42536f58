package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;

import java.sql.Timestamp;

/**
 * Default POJO implementation of  TimeseriesData
 * 
 */
public class VectorStringData extends AbstractTimeseriesDataImpl {

	private static final long serialVersionUID = 9215565651057512912L;
	/**
	 * Null when the object holds the full vector. Otherwise indexes[i] is the vector index of
	 * values[i].
	 */
	int[] indexes;
	String[] values;

	/**
	 * Constructor for  String
	 */
	protected VectorStringData(Timestamp stamp, int[] indexes, String[] values) {
		super(stamp);
		this.indexes = indexes;
		this.values = values;
	}

	/**
	 * Constructor for  String
	 */
	protected VectorStringData(Timestamp stamp, String[] values) {
		super(stamp);
		this.values = values;
	}

	/**
	 * The indexes corresponding to the positions from the Vector (if so)
	 * 
	 */
	@Override
	public int[] getVectorIndexes() throws NoSuchMethodException {
		// May return null, meaning the values cover the whole vector.
		return indexes;
	}

	/**
	 * Array of vector string values, the positions correspond to the indexes available for this Vector
	 * 
	 */
	@Override
	public String[] getStringValues() throws NoSuchMethodException {
		return values;
	}

	/**
	 * Value at the given position of the values array; null values are returned as null.
	 * 
	 * @throws ArrayIndexOutOfBoundsException When the position is outside the values array.
	 */
	@Override
	public String getStringValueAtIndex(int index) throws NoSuchMethodException {
		// The argument is used directly as a position in values and is not mapped through indexes.
		// A position outside the array throws ArrayIndexOutOfBoundsException.
		return values[index];
	}

	@Override
	public VariableDataType getVariableDataType() {

		return VariableDataType.VECTOR_STRING;
	}

	@Override
	public void print(LoggingTimeZone timezone) {
	}

	@Override
	public TimeseriesData clone() {
		return null;
	}

}
