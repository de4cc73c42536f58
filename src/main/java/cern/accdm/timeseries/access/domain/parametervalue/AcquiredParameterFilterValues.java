package cern.accdm.timeseries.access.domain.parametervalue;

/**
 * Immutable filter values. The constructor is private, so instances come only from
 * APVFilterValuesBuilder.
 */
public class AcquiredParameterFilterValues {

	private final String fieldName;

	private final double fieldMin;

	/** The max filter field value. */
	private final double fieldMax;

	/** The value from row index. */
	private final int fromRowIndex;

	/** The value to row index. */
	private final int toRowIndex;

	/** The value from column index. */
	private final int fromColumnIndex;

	/** The value to column index. */
	private final int toColumnIndex;

	private AcquiredParameterFilterValues(String fieldname, double fieldMin, double fieldMax,
			int fromRowIndex, int toRowIndex, int fromColumnIndex, int toColumnIndex) {
		super();
		fieldName = fieldname;
		this.fieldMin = fieldMin;
		this.fieldMax = fieldMax;
		this.fromRowIndex = fromRowIndex;
		this.toRowIndex = toRowIndex;
		this.fromColumnIndex = fromColumnIndex;
		this.toColumnIndex = toColumnIndex;
	}

	/**
	 * @return the value of the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return the value of the field min
	 */
	public double getFieldMin() {
		return fieldMin;
	}

	/**
	 * @return the value of the field max
	 */
	public double getFieldMax() {
		return fieldMax;
	}

	/**
	 * @return the value of the field from row index
	 */
	public int getFromRowIndex() {
		return fromRowIndex;
	}

	/**
	 * @return the value of the field to row index
	 */
	public int getToRowIndex() {
		return toRowIndex;
	}

	/**
	 * @return the value of the field from column index
	 */
	public int getFromColumnIndex() {
		return fromColumnIndex;
	}

	/**
	 * @return the value of the field to column index
	 */
	public int getToColumnIndex() {
		return toColumnIndex;
	}

	public static class APVFilterValuesBuilder {
		private String fieldName;

		/** The min filter field value. */
		private double fieldMin;

		/** The max filter field value. */
		private double fieldMax;

		/** The row index from filter. */
		private int fieldFromRowIndex = MIN_ARRAY_INDEX;

		/** The row index to filter. */
		private int fieldToRowIndex = MAX_ARRAY_INDEX;

		/** The column index from filter. */
		private int fieldFromColumnIndex = MIN_ARRAY_INDEX;

		/** The column index to filter. */
		private int fieldToColumnIndex = MAX_ARRAY_INDEX;

		/**
		 * Default index bounds. Unless narrowed, rows and columns both cover 1 through 1,000,000.
		 */
		public static final int MIN_ARRAY_INDEX = 1;
		public static final int MAX_ARRAY_INDEX = 1_000_000;

		/**
		 * Min and max are stored as given. Nothing checks that min is not above max, and no index
		 * bounds are checked either.
		 */
		public APVFilterValuesBuilder(String fieldName, double minValue, double maxValue) {
			this.fieldName = fieldName;
			this.fieldMin = minValue;
			this.fieldMax = maxValue;
		}

		public APVFilterValuesBuilder withFromRowAndToRowIndexForMatrix(int fromRowIndex, int toRowIndex) {
			fieldFromRowIndex = fromRowIndex;
			fieldToRowIndex = toRowIndex;
			return this;
		}

		/**
		 * Numeric arrays use the row indices.
		 */
		public APVFilterValuesBuilder withFromAndToIndexForNumericArray(int fromIndex, int toIndex) {
			// Writes the same row fields as withFromRowAndToRowIndexForMatrix. If both are called,
			// the later call wins.
			fieldFromRowIndex = fromIndex;
			fieldToRowIndex = toIndex;
			return this;
		}

		public APVFilterValuesBuilder withFromColumnAndToColumnIndexForMatrix(int fromColumnIndex, int toColumnIndex) {
			fieldFromColumnIndex = fromColumnIndex;
			fieldToColumnIndex = toColumnIndex;
			return this;
		}

		/**
		 * Copies the current builder state, so the builder can be changed and built again without
		 * affecting earlier results.
		 */
		public AcquiredParameterFilterValues build() {
			return new AcquiredParameterFilterValues(this.fieldName, this.fieldMin, this.fieldMax,
					this.fieldFromRowIndex, this.fieldToRowIndex,
					this.fieldFromColumnIndex, this.fieldToColumnIndex);
		}
	}
}
