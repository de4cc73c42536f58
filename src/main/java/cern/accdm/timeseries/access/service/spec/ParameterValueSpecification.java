/*
 * Describes a validated query for the values of one device property: the result type wanted, a
 * time window or a list of timestamps, and optional fundamental IDs and numeric value filters.
 * Callers get a builder from a static factory, set the parameter name and time window, add
 * filters, then call build, which copies the builder's fields into a new instance and runs
 * validate before returning it. Validation enforces which options each ResultType allows. For
 * LAST_DATA without a window it fills in a default one-year window, which is why the two time
 * fields are not final.
 */
package cern.accdm.timeseries.access.service.spec;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.utils.ParameterValueUtils;
import cern.accdm.timeseries.access.domain.utils.TimeUtil;
import cern.accdm.timeseries.access.util.TimestampFactory;
import cern.accsoft.commons.util.Assert;
import cern.accsoft.commons.util.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ParameterValueSpecification implements Serializable {
	private static final long serialVersionUID = -8087603859015558387L;

	/**
	 * Inclusive bounds checked by Filter.setRowIndexes and setColIndexes; the array and matrix
	 * overloads without index arguments pass these to cover the whole range.
	 */
	public static final int MIN_ARRAY_INDEX = 1;
	public static final int MAX_ARRAY_INDEX = 1000000;

	private final String deviceName;
	private final String propertyName;
	/**
	 * Not final because validate may assign a default window for LAST_DATA after construction.
	 */
	private Timestamp startTime;
	private Timestamp endTime;
	/**
	 * Set only through newDataSet; for DATASET a non-empty list excludes a start/end window.
	 */
	private final List<Timestamp> timestamps;
	private final long[] fundamentalIDs;
	private final ResultType resultType;
	private final LoggingTimeInterval dataSetOrLastDataInterval;
	private final List<Filter> filters;

	/**
	 * Each value maps to a sort order in getSortOrder and has its own checks in validate.
	 */
	public static enum ResultType {
		DATASET,
		DATASET_AND_LAST,
		DATASET_OR_LASTDATA,
		LAST_DATA,
		NEXT_DATA,
	}

	public static ParameterValueSpecificationBuilder newBuilder(ResultType resultType) {
		return new ParameterValueSpecificationBuilder(resultType);
	}

	public static ParameterValueSpecificationBuilder newDataSet(List<Timestamp> timestamps) {
		return new ParameterValueSpecificationBuilder(ResultType.DATASET, timestamps);
	}

	/**
	 * Uses a one-year interval, the same default that newBuilder(DATASET_OR_LASTDATA) applies.
	 */
	public static ParameterValueSpecificationBuilder newDataSetOrLastData() {
		return new ParameterValueSpecificationBuilder(ResultType.DATASET_OR_LASTDATA, LoggingTimeInterval.YEAR);
	}
	
	/**
	 * The interval is not checked here; a null one fails later in validate.
	 */
	public static ParameterValueSpecificationBuilder newDataSetOrLastData(LoggingTimeInterval interval) {
		return new ParameterValueSpecificationBuilder(ResultType.DATASET_OR_LASTDATA, interval);
	}
	
	/**
	 * Collects fields without cross-field checks; those run only in build. Fields are
	 * package-visible so the outer constructor reads them directly.
	 */
	public static class ParameterValueSpecificationBuilder {
		final ResultType resultType;
		String deviceName;
		String propertyName;
		Timestamp startTime;
		Timestamp endTime;
		List<Timestamp> timestamps;
		long[] fundamentalIDs;
		LoggingTimeInterval dataSetOrLastDataInterval;
		final List<Filter> filters = new ArrayList<Filter>();
		
		/**
		 * For other types the interval stays null; validate reads it only for DATASET_OR_LASTDATA.
		 */
		ParameterValueSpecificationBuilder(ResultType resultType) {
			if (resultType == ResultType.DATASET_OR_LASTDATA) { //use default interval
				this.dataSetOrLastDataInterval = LoggingTimeInterval.YEAR;
			}
			this.resultType = resultType;
		}
		
		ParameterValueSpecificationBuilder(ResultType resultType, LoggingTimeInterval interval) {
			this.resultType = resultType;
			this.dataSetOrLastDataInterval = interval;
		}
		
		ParameterValueSpecificationBuilder(ResultType resultType, List<Timestamp> timestamps) {
			this.resultType = resultType;
			this.timestamps = timestamps;
		}
		
		public ParameterValueSpecificationBuilder withParameterName(String deviceName, String propertyName) {
			this.deviceName = deviceName;
			this.propertyName = propertyName;
			return this;
		}

		/**
		 * Sets a zero-length window where start and end are the same instant, which validTimeRange
		 * accepts because equal bounds are allowed.
		 */
		public ParameterValueSpecificationBuilder withTimestamp(Timestamp timestamp) {
			this.startTime = TimeUtil.getSafeTime(timestamp, System.currentTimeMillis());
			this.endTime = this.startTime;
			return this;
		}

		/**
		 * Every from... helper below ends here, so a later call replaces any window set earlier.
		 * Each bound goes through TimeUtil.getSafeTime together with the current time.
		 */
		public ParameterValueSpecificationBuilder withTimeRange(Timestamp startTimeUTC, Timestamp endTimeUTC) {
			this.startTime = TimeUtil.getSafeTime(startTimeUTC, System.currentTimeMillis());
			this.endTime = TimeUtil.getSafeTime(endTimeUTC, System.currentTimeMillis());
			return this;
		}

		/**
		 * Same as fromTimeToInterval(startTimeUTC, YEAR); startTimeUTC must not be null because
		 * getTime is called on it.
		 */
		public ParameterValueSpecificationBuilder fromTimeToNextYear(Timestamp startTimeUTC) {
			Timestamp endTimeUTC = new Timestamp(startTimeUTC.getTime() + LoggingTimeInterval.YEAR.getTimeMs()); 
			return withTimeRange(startTimeUTC, endTimeUTC);
		}
		
		/**
		 * The window ends at TimestampFactory.maxEndTime() and starts interval.getTimeMs()
		 * earlier; for YEAR, start = maxEndTime - YEAR.getTimeMs().
		 */
		public ParameterValueSpecificationBuilder fromIntervalToNow(LoggingTimeInterval interval) {
			Timestamp startTimeUTC = new Timestamp(
				TimestampFactory.maxEndTime().getTime() - interval.getTimeMs());
			return withTimeRange(startTimeUTC, TimestampFactory.maxEndTime());
		}
		
		/**
		 * Same as fromIntervalToTime(YEAR, endTimeUTC); endTimeUTC must not be null.
		 */
		public ParameterValueSpecificationBuilder fromPreviousYearToTime(Timestamp endTimeUTC) {
			Timestamp startTimeUTC = 
				new Timestamp(endTimeUTC.getTime() - LoggingTimeInterval.YEAR.getTimeMs());
			return withTimeRange(startTimeUTC, endTimeUTC);
		}
		
		public ParameterValueSpecificationBuilder fromTimeToInterval(Timestamp startTimeUTC, LoggingTimeInterval interval) {
			Timestamp endTimeUTC = new Timestamp(startTimeUTC.getTime() + interval.getTimeMs());
			return withTimeRange(startTimeUTC, endTimeUTC);
		}
		
		public ParameterValueSpecificationBuilder fromIntervalToTime(LoggingTimeInterval interval, Timestamp endTimeUTC) {
			Timestamp startTimeUTC = new Timestamp(endTimeUTC.getTime() - interval.getTimeMs());
			return withTimeRange(startTimeUTC, endTimeUTC);
		}
	
		/**
		 * Stored as given, not copied; validate rejects it when DATASET uses a timestamp list.
		 */
		public ParameterValueSpecificationBuilder withFundamentalIDs(long[] fundamentalIDs) {
			this.fundamentalIDs = fundamentalIDs;
			return this;
		}

		/**
		 * Scalar filter: no indexes are set, so its row and column indexes stay 0. Each call
		 * appends another filter, and it fails at once if fieldName has no text or minValue >
		 * maxValue.
		 */
		public ParameterValueSpecificationBuilder withNumericFieldBetween(String fieldName, double minValue, double maxValue) {
			Filter filter = new Filter();
			filter.setFieldName(fieldName);
			filter.setFieldValues(minValue, maxValue);
			filters.add(filter);
			return this;
		}

		/**
		 * Covers columns 1 to 1000000; the rows stay 0, as in a scalar filter.
		 */
		public ParameterValueSpecificationBuilder withNumericArrayBetween(String fieldName, double minValue, double maxValue) {
			return withNumericArrayBetween(fieldName, minValue, maxValue, MIN_ARRAY_INDEX, MAX_ARRAY_INDEX);
		}
		
		/**
		 * Column bounds must satisfy 1 <= fromIndex <= toIndex <= 1000000; for example (0, 10) and
		 * (5, 4) both fail in setColIndexes.
		 */
		public ParameterValueSpecificationBuilder withNumericArrayBetween(String fieldName, double minValue, double maxValue, int fromIndex, int toIndex) {
			Filter filter = new Filter();
			filter.setFieldName(fieldName);
			filter.setFieldValues(minValue, maxValue);
			filter.setColIndexes(fromIndex, toIndex);
			filters.add(filter);
			return this;
		}
		
		public ParameterValueSpecificationBuilder withNumericMatrixBetween(String fieldName, double minValue, double maxValue) {
			return withNumericMatrixBetween(fieldName, minValue, maxValue, 
					MIN_ARRAY_INDEX, MAX_ARRAY_INDEX, MIN_ARRAY_INDEX, MAX_ARRAY_INDEX);
		}
		
		/**
		 * Restricts only the columns; the rows span the full 1..1000000 range.
		 */
		public ParameterValueSpecificationBuilder withNumericMatrixBetween(String fieldName, double minValue, double maxValue,
				int fromColIndex, int toColIndex) {
			return withNumericMatrixBetween(fieldName, minValue, maxValue, MIN_ARRAY_INDEX, MAX_ARRAY_INDEX,
					fromColIndex, toColIndex);
		}
		
		/**
		 * The filter is added only after every setter check passes, so a failing check leaves the
		 * builder's filter list unchanged.
		 */
		public ParameterValueSpecificationBuilder withNumericMatrixBetween(String fieldName, double minValue, double maxValue,
				int fromRowIndex, int toRowIndex, int fromColIndex, int toColIndex) {
			Filter filter = new Filter();
			filter.setFieldName(fieldName);
			filter.setFieldValues(minValue, maxValue);
			filter.setRowIndexes(fromRowIndex, toRowIndex);
			filter.setColIndexes(fromColIndex, toColIndex);
			filters.add(filter);
			return this;
		}
		
		/**
		 * Validation runs on the built instance because it reads and may set that instance's
		 * fields. A failing check leaves build without returning, so no unvalidated instance
		 * escapes.
		 */
		public ParameterValueSpecification build() {
			ParameterValueSpecification criteria = new ParameterValueSpecification(this);
			criteria.validate();
			return criteria;
		}
	}

	/**
	 * Compares only when a start exists; equal bounds are accepted.
	 */
	private void validTimeRange(Timestamp startTimeUTC, Timestamp endTimeUTC) {
		if (startTimeUTC != null) {
			Assert.isTrue(startTimeUTC.compareTo(endTimeUTC) <= 0, "Start time should be before or equal to end time");
		}
	}
	
	/**
	 * After validate this holds for LAST_DATA even without a caller-set window, because validate
	 * fills in a default.
	 */
	public boolean isDataSetWithTimeRange() {
		return startTime != null && endTime != null;
	}
	
	public boolean hasFilters() {
		return filters.size() > 0;
	}
	
	private void validate() {
		Assert.argNotNull(resultType, "resultType");
		Assert.argHasText(deviceName, "deviceName");
		Assert.argHasText(propertyName, "propertyName");
		switch(resultType) {
		case DATASET:
			// A null or empty list falls through to the window branch, so newDataSet with an empty
			// list needs a start and end just like newBuilder(DATASET).
			if (timestamps != null && timestamps.size() != 0) {
				if (startTime != null || endTime != null) {
					throw new IllegalArgumentException("Either a time range or a List of timestamps can be specified");
				}
				Assert.isTrue(timestamps.size() > 0, "Time filter not specified");
				
				Assert.isTrue(fundamentalIDs == null, "Fundamental filtering not supported for list of "
						+ "timestamps");
				Assert.isTrue(filters.size() == 0, "Value filtering not supported for list of timestamps");
			}
			else {
				Assert.isTrue(startTime != null && endTime != null, "Time filter not specified");
				validTimeRange(startTime, endTime);
			}
		break;
		case LAST_DATA:
			// A window set by the caller is only checked for order; when neither bound is set, a
			// default window is built instead.
			if (startTime != null || endTime != null) {
				validTimeRange(startTime, endTime);
			}
			else {
				// End is set first because start is derived from it: start = end -
				// YEAR.getTimeMs().
				endTime = TimestampFactory.maxEndTime();
				startTime = new Timestamp(endTime.getTime() - LoggingTimeInterval.YEAR.getTimeMs());
			}
			Assert.isTrue(filters.size() == 0, "Value filters for " + resultType + " not supported");
			break;
		// Both types share one rule set: a complete ordered window and no value filters.
		// Fundamental IDs are not checked for them.
		case DATASET_AND_LAST:
		case NEXT_DATA:
			Assert.isTrue(startTime != null && endTime != null, "Time filter not specified");
			validTimeRange(startTime, endTime);
			Assert.isTrue(filters.size() == 0, "Value filters for " + resultType + " not supported");
		break;
		case DATASET_OR_LASTDATA:
			Assert.isTrue(startTime != null && endTime != null, "Time filter not specified");
			validTimeRange(startTime, endTime);
			// newBuilder and the no-argument factory both set YEAR for this type, so this fails
			// only for an explicit null interval.
			Assert.argNotNull(dataSetOrLastDataInterval, "dataSetOrLastDataInterval");
			Assert.isTrue(filters.size() == 0, "Value filters for " +  resultType + " not supported");
		break;
		}
	}

	/**
	 * DATASET has no ordering; LAST_DATA, DATASET_AND_LAST and DATASET_OR_LASTDATA sort
	 * descending, and NEXT_DATA sorts ascending.
	 */
	public ParameterValueUtils.SortOrder getSortOrder() {
		switch(resultType) {
		case DATASET:
			return null;
		case LAST_DATA:
		case DATASET_AND_LAST:
		case DATASET_OR_LASTDATA:
			return ParameterValueUtils.SortOrder.DESC;
		case NEXT_DATA:
			return ParameterValueUtils.SortOrder.ASC;
		}
		// The compiler does not treat an enum switch as covering every case, so a return is needed
		// here.
		return null;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Returns a new Timestamp so callers cannot change the stored one. Call only when
	 * isDataSetWithTimeRange() is true, since startTime is dereferenced.
	 */
	public Timestamp getStartTime() {
		return new Timestamp(startTime.getTime());
	}

	public Timestamp getEndTime() {
		return new Timestamp(endTime.getTime()); 
	}

	/**
	 * Returns the stored array itself, or null when none was given.
	 */
	public long[] getFundamentalIDs() {
		return fundamentalIDs;
	}
	
	public ResultType getResultType() {
		return resultType;
	}
	
	/**
	 * Read-only view over the list given to the builder, not a copy; a list must have been
	 * supplied.
	 */
	public List<Timestamp> getTimestamps() {
		return Collections.unmodifiableList(timestamps);
	}
	
	public LoggingTimeInterval getDataSetOrLastDataInterval() {
		return this.dataSetOrLastDataInterval;
	}
	
	/**
	 * Read-only view of the same list the builder filled; it is not copied.
	 */
	public List<Filter> getNumericFilters() {
		return Collections.unmodifiableList(filters);
	}

	/**
	 * Holds a value range on one field, optionally limited to a row and column index window.
	 * Setters are package-private and check their arguments, so the builder in this package fills
	 * it. Indexes that are never set stay 0.
	 */
	public static class Filter implements Serializable {
		private static final long serialVersionUID = -853661656909620342L;
		private String fieldName;
		private double fieldValueMin;
		private double fieldValueMax;
		private int fromRowIndex;
		private int toRowIndex;
		private int fromColIndex;
		private int toColIndex;
		
		public String getFieldName() {
			return fieldName;
		}

		void setFieldName(String fieldName) {
			Assert.hasText(fieldName, "Field name cannot be empty");
			this.fieldName = fieldName;
		}

		public double getFieldValueMin() {
			return fieldValueMin;
		}

		/**
		 * Equal bounds are accepted, e.g. (2.0, 2.0), while (3.0, 1.0) fails.
		 */
		void setFieldValues(double fieldValueMin, double fieldValueMax) {
			Assert.isTrue(fieldValueMin <= fieldValueMax, "Minimum value is smaller than maximum value");
			this.fieldValueMin = fieldValueMin;
			this.fieldValueMax = fieldValueMax;
		}

		public double getFieldValueMax() {
			return fieldValueMax;
		}

		public int getFromRowIndex() {
			return fromRowIndex;
		}

		/**
		 * Range and order are checked separately: (1, 1000001) fails the first check and (10, 3)
		 * the second.
		 */
		void setRowIndexes(int fromRowIndex, int toRowIndex) {
			Assert.isTrue(fromRowIndex >= MIN_ARRAY_INDEX && toRowIndex <= MAX_ARRAY_INDEX, 
					"Indexes need to be between " + MIN_ARRAY_INDEX + " and " + MAX_ARRAY_INDEX);
			Assert.isTrue(fromRowIndex <= toRowIndex, "Minimum index is smaller than maximum index");
			this.fromRowIndex = fromRowIndex;
			this.toRowIndex = toRowIndex;
		}

		public int getToRowIndex() {
			return toRowIndex;
		}

		public int getFromColIndex() {
			return fromColIndex;
		}

		void setColIndexes(int fromColIndex, int toColIndex) {
			Assert.isTrue(fromColIndex >= MIN_ARRAY_INDEX && toColIndex <= MAX_ARRAY_INDEX, 
					"Indexes need to be between " + MIN_ARRAY_INDEX + " and " + MAX_ARRAY_INDEX);
			Assert.isTrue(fromColIndex <= toColIndex, "Minimum index is smaller than maximum index");
			this.fromColIndex = fromColIndex;
			this.toColIndex = toColIndex;
		}

		public int getToColIndex() {
			return toColIndex;
		}

		public String toString() {
			return "Filter:" + System.getProperty("line.separator") +
				"fieldName:" + fieldName + System.getProperty("line.separator") +
				"fieldValueMin:" + fieldValueMin + System.getProperty("line.separator") +
				"fieldValueMax:" + fieldValueMax + System.getProperty("line.separator") +
				"fromRowIndex:" + fromRowIndex + System.getProperty("line.separator") +
				"toRowIndex:" + toRowIndex + System.getProperty("line.separator") +
				"fromColIndex:" + fromColIndex + System.getProperty("line.separator") +
				"toColIndex:" + toColIndex + System.getProperty("line.separator");
		}
	}
	
	/**
	 * Copies references, not contents: filters, timestamps and fundamentalIDs are shared with the
	 * builder. It does no checking, because build calls validate right after.
	 */
	ParameterValueSpecification(ParameterValueSpecificationBuilder builder) {
		this.deviceName = builder.deviceName;
		this.propertyName = builder.propertyName;
		this.startTime = builder.startTime;
		this.endTime = builder.endTime;
		this.filters = builder.filters;
		this.fundamentalIDs = builder.fundamentalIDs;
		this.resultType = builder.resultType;
		this.timestamps = builder.timestamps;
		this.dataSetOrLastDataInterval = builder.dataSetOrLastDataInterval;
	}

	/**
	 * A missing start or end prints as empty text, and each field goes on its own line using the
	 * platform line separator.
	 */
	public String toString() {
		return "ParameterValueSpecification:" + System.getProperty("line.separator") +
			"deviceName:" + deviceName + System.getProperty("line.separator") +
			"propertyName:" + propertyName + System.getProperty("line.separator") +
			"startTime:" + (startTime == null ? "" : startTime)  + System.getProperty("line.separator") +
			"endTime:" + (endTime == null ? "" : endTime)  + System.getProperty("line.separator") +
			"resultType:" + resultType  + System.getProperty("line.separator") +
			"dataSetOrLastDataInterval:" + dataSetOrLastDataInterval  + System.getProperty("line.separator") +
			"fundamentalIDs:" + Arrays.toString(fundamentalIDs) + System.getProperty("line.separator") +
			"timestamps:" + StringUtils.collectionToCommaDelimitedString(timestamps) + System.getProperty("line.separator") +
			"filters:["+ System.getProperty("line.separator") + StringUtils.collectionToCommaDelimitedString(filters) + "]" + System.getProperty("line.separator");
	}

}
