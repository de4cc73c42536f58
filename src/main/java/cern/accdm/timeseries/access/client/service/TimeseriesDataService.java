package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.TimeseriesDataSetMetaDataImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatistics;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterMap;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterProperties;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VariableStatisticsImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VariableStatisticsSetImpl;
import cern.accdm.timeseries.access.domain.utils.Validation;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientTimeseriesDataController;
import cern.accdm.timeseries.access.service.ClientVersionedTimeseriesDataController;
import cern.accdm.timeseries.access.util.DateUtils;
import cern.accdm.timeseries.access.util.TimestampFactory;
import cern.accdm.timeseries.access.util.VariableUtils;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads timeseries data, statistics and extremes for variables. Versioned variables go through
 * fetch commands with the current derivation selection and time, and all other variables go
 * straight to the controller. Many methods clamp times to one minute before now.
 */
public class TimeseriesDataService extends DerivedDataController {

	private TimeseriesDataConverter timeseriesConverter;

	private DataLocationPreferences dataLocationPreferences;

	private static final Log LOGGER = LogFactory.getLog(TimeseriesDataService.class);

	public TimeseriesDataService(DataLocationPreferences dataLocationPreferences, String appName, String userName) {
		super(appName, userName);
		this.dataLocationPreferences = dataLocationPreferences;
		timeseriesConverter = new TimeseriesDataConverter();
	}

	/**
	 * The given correction selection and time become the derivation selection and time used for
	 * versioned reads.
	 */
	public TimeseriesDataService(DataLocationPreferences dataLocationPreferences, String appName, String userName,
			DerivationSelection correctionSelection, Timestamp correctionTime) {
		super(appName, userName, correctionSelection, correctionTime);
		timeseriesConverter = new TimeseriesDataConverter();
		this.dataLocationPreferences = dataLocationPreferences;
	}

	/**
	 * Aggregates the time scaled data of multiple numeric variables interval by
	 * interval, using the SUM, AVG, MIN, MAX or COUNT algorithm of the scaling
	 * properties. The average is computed from the sums and counts of the values
	 * within each interval.
	 * 
	 * @param variables           The Variables linked to the timeseries data.
	 * @param startTime           The start date from which the data will be read
	 * @param endTime             The end date till which the data will be read
	 * @param timescaleProperties The scaling properties used to scale the data.
	 * @return The timeseries data as a TimeseriesDataSet.
	 */
	public TimeseriesDataSet getDataForMultipleVariablesAggregatedInFixedIntervals(VariableSet variables,
			Timestamp startTime, Timestamp endTime, TimescalingProperties timescaleProperties) {

		TimeseriesDataSet timeseriesDataSetArray[] = null;
		TimeseriesDataSet timeseriesDataSetArrayAux[] = null;
		switch (timescaleProperties.getScaleAlgorithm()) {
		case SUM:
		case AVG:
		case MIN:
		case MAX:
		case COUNT:

			Iterator<Variable> variablesIt = variables.iterator();
			timeseriesDataSetArray = new TimeseriesDataSet[variables.size()];
			timeseriesDataSetArrayAux = new TimeseriesDataSet[variables.size()];
			int i = 0;
			TimeseriesDataSet result = new TimeseriesDataSetImpl();
			while (variablesIt.hasNext()) {
				Variable variable = variablesIt.next();
				// Every variable must be NUMERIC. The check runs as the data is fetched, so a
				// non-numeric variable aborts the call after earlier variables have been read.
				if (!variable.getVariableDataType().equals(VariableDataType.NUMERIC)) {
					throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
							"Only Numeric Data Type is allowed for the variables");
				}
				// AVG cannot be averaged per variable and then averaged again, because variables
				// with more values in an interval must weigh more. So each variable is fetched
				// twice, once as SUM and once as COUNT, with the same scale size and interval, and
				// the division happens after all variables are combined. Example: A has sum 10
				// over 2 values and B has sum 30 over 3 values, giving (10+30)/(2+3) = 8 rather
				// than the mean of means (5+10)/2 = 7.5.
				if (timescaleProperties.getScaleAlgorithm().equals(ScaleAlgorithm.AVG)) {
					timeseriesDataSetArray[i] = getDataInFixedIntervals(variable, startTime, endTime,
							TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.SUM,
									timescaleProperties.getScaleSize(), timescaleProperties.getTimeInterval()));
					timeseriesDataSetArrayAux[i++] = getDataInFixedIntervals(variable, startTime, endTime,
							TimescalingProperties.getTimeScaleProperties(ScaleAlgorithm.COUNT,
									timescaleProperties.getScaleSize(), timescaleProperties.getTimeInterval()));
				} else {
					timeseriesDataSetArray[i++] = getDataInFixedIntervals(variable, startTime, endTime,
							timescaleProperties);
				}
			}

			// Values are combined by position i, and every stamp is taken from the first
			// variable's set. So all sets must match its length, or the call fails with error code
			// 7.
			int size = timeseriesDataSetArray[0].size();

			for (int j = 0; j < variables.size(); j++) {
				if (timeseriesDataSetArray[j].size() != size)
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
							"It was not possible to aggregate these variables since they do not have the same number of values in the range");
			}

			for (i = 0; i < size; i++) {
				boolean allNullValues = true;
				switch (timescaleProperties.getScaleAlgorithm()) {
				case SUM:
				// COUNT across variables is the sum of each variable's per-interval count, just as
				// SUM adds the sums.
				case COUNT:
					double value = 0;
					for (int j = 0; j < variables.size(); j++) {
						// Null values are skipped, not counted as 0. An interval where every
						// variable is null yields NaN, not 0.
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							value += ((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).getDoubleValue();
							allNullValues = false;
						}
					}
					if (allNullValues) {
						result.addTimeSeriesData(
								new NumericDoubleData(timeseriesDataSetArray[0].getTimeSeriesData(i).getStamp(), Double.NaN));
					} else {
						result.addTimeSeriesData(new NumericDoubleData(
								timeseriesDataSetArray[0].getTimeSeriesData(i).getStamp(), value));
					}
					break;
				case AVG:
					double value2 = Double.NaN;
					double valueSum = 0;
					double valueCount = 0;
					for (int j = 0; j < variables.size(); j++) {
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							valueSum += ((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).getDoubleValue();
							// The count is added only when the sum at that position is non-null,
							// so an interval with no values in one variable adds nothing to either
							// total.
							valueCount += ((NumericData) timeseriesDataSetArrayAux[j].getTimeSeriesData(i))
									.getDoubleValue();
							allNullValues = false;
						}
					}

					if (allNullValues) {
						value2 = Double.NaN;
					} else {
						value2 = valueSum / valueCount;
					}
					result.addTimeSeriesData(new NumericDoubleData(
							timeseriesDataSetArray[0].getTimeSeriesData(i).getStamp(), value2));
					break;

				case MIN:
					// Starting at Double.MAX_VALUE means the first non-null value always replaces
					// it. The start value only survives when every variable is null at this
					// position, and it is then replaced by NaN.
					double value3 = Double.MAX_VALUE;
					for (int j = 0; j < variables.size(); j++) {
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							value3 = Math.min(value3,
									((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).getDoubleValue());
							allNullValues = false;
						}
					}

					if (allNullValues) {
						value3 = Double.NaN;
					}
					result.addTimeSeriesData(new NumericDoubleData(
							timeseriesDataSetArray[0].getTimeSeriesData(i).getStamp(), value3));
					break;

				case MAX:
					// The start is -Double.MAX_VALUE, the most negative finite double.
					// Double.MIN_VALUE would be the smallest positive double, so a row of negative
					// values could never replace it. If all values are null, the start value is
					// replaced by NaN below.
					double value4 = -Double.MAX_VALUE;
					for (int j = 0; j < variables.size(); j++) {
						if (!((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).isNullValue()) {
							value4 = Math.max(value4,
									((NumericData) timeseriesDataSetArray[j].getTimeSeriesData(i)).getDoubleValue());
							allNullValues = false;
						}
					}
					if (allNullValues) {
						value4 = Double.NaN;
					}
					result.addTimeSeriesData(new NumericDoubleData(
							timeseriesDataSetArray[0].getTimeSeriesData(i).getStamp(), value4));
					break;
				default:
					throw new IllegalStateException(
							"The algorithm " + timescaleProperties.getScaleAlgorithm() + " is not appropriate for method");
				}
			}
			return result;
		default:
			throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
					"Only SUM, AVG, MIN, MAX, COUNT are the algoritms allowed for aggregating time scaled data");
		}
	}

	/**
	 * Gets the data for the same timestamps as the given data set.
	 * Returns null if the given data set is null or has no time range.
	 */
	public TimeseriesDataSet getDataAlignedToTimestamps(Variable variable, TimeseriesDataSet drivingDataSet) {

		Timestamp startTime = null;
		Timestamp endTime = null;

		if (drivingDataSet == null) {
			return null;
		}

		startTime = drivingDataSet.getMinStamp();
		endTime = drivingDataSet.getMaxStamp();

		// A driving set with no minimum or maximum stamp, such as an empty set, gives null rather
		// than an empty set.
		if (startTime == null || endTime == null) {
			return null;
		}

		// Reading includes the last value before the driving range, so the earliest driving stamp
		// still has a value to align to.
		TimeseriesDataSet ds = getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(variable, startTime,
				endTime);

		// create aligned data
		return timeseriesConverter.getDataAlignedToTimestamps(variable, ds, drivingDataSet);
	}

	public TimeseriesDataSet getDataDistribution(Variable variable, Timestamp startTime, Timestamp endTime,
			int value) {

		TimeseriesDataSet data = null;
		data = getTimeseriesDataController().getDataDistribution(variable, startTime, endTime, value,
				dataLocationPreferences);
		// The result is marked as a distribution and tagged with its variable. value is passed on
		// unchanged.
		if (data != null) {
			((TimeseriesDataSetImpl) data).setVariable(variable);
			((TimeseriesDataSetImpl) data).setDataDistribution(true);
		}

		return data;
	}

	/**
	 * Gets the data for one VARIABLE in the TIME WINDOW specified AND filters the
	 * results using the given fundamentals.
	 * 
	 * @return The timeseries data as an instance of TimeseriesDataSet which holds
	 *         the timestamp (long) and value(Object respect the data type of the
	 *         response, also holds the metadata (VariableMetadata)
	 */
	public TimeseriesDataSet getDataInTimeWindowFilteredByFundamentals(Variable variable, Timestamp startTime,
			Timestamp endTime, VariableSet fundamentals) {
		TimeseriesDataSet data = null;

		long now = System.currentTimeMillis();

		// Both ends are clamped to one minute before now. A variable not valid in the clamped
		// range yields an empty set, not null.
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime, now);
		if (!variable.isValidBetween(st, et)) {
			return new TimeseriesDataSetImpl();
		}

		if (VariableUtils.isVersioned(variable)) {
			data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(st, et).withFilter(fundamentals)
							.withVersion(derivationSelection, derivationTime).getDataSet();
		} else {
			data = getTimeseriesDataController().getDataSet(variable, st, et, fundamentals, dataLocationPreferences);
		}

		if (data != null) {
			((TimeseriesDataSetImpl) data).setVariable(variable);
		}

		if (data != null) {
			((TimeseriesDataSetImpl) data).setVariable(variable);
			((TimeseriesDataSetImpl) data).setFundamentalNames(fundamentals.getVariableNames());
		}

		return data;
	}

	/**
	 * Gets the values of the variables for a period between START time and END
	 * time
	 * 
	 * @param variable  Variable object which contains the metadata of the variable
	 *                  and the options (correction and time scaling)
	 * @param startTime
	 * @param endTime
	 * @return TimeseriesDataSet
	 */
	public TimeseriesDataSet getDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime) {

		TimeseriesDataSetImpl dataSet = null;

		// Raw tables are read only for non-virtual variables, and only when RAW is selected or the
		// variable has no derivation context. A virtual variable always goes through derivation.
		if (!variable.isVirtual()
				&& (derivationSelection.equals(DerivationSelection.RAW) || !variable.hasDerivationContext())) {
			dataSet = (TimeseriesDataSetImpl) getRawDataInTimeWindow(variable, startTime, endTime);
		} else {
			dataSet = (TimeseriesDataSetImpl) getDerivatedDataSet(variable, startTime, endTime);
		}

		// Make sure we have the variable!
		if (dataSet != null) {
			dataSet.setVariable(variable);
		}

		return dataSet;
	}

	/**
	 * Reads the data from startTime to endTime, aligned to the window from
	 * alignStartTime to alignEndTime.
	 */
	public TimeseriesDataSet getDataAlignedToTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime,
			Timestamp alignStartTime, Timestamp alignEndTime) {
		return new TimeseriesFetchCommandImpl(getTimeseriesDataController(), variable, dataLocationPreferences)
				.withTimeRange(startTime, endTime).alignedToTimestamp(alignStartTime, alignEndTime).getDataSet();
	}

	/**
	 * Gets the data for a specific VARIABLE, in a specific time window, the data
	 * prior to the startTime
	 * 
	 * @param variable  The variable, with correction information.
	 * @param startTime
	 * @param endTime
	 * @return the data in the time window, and the last data before the window is
	 *         beginning.
	 */
	public TimeseriesDataSet getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(Variable variable,
			Timestamp startTime, Timestamp endTime) {

		// The backward search ends 1 ms before startTime, so a value stamped exactly at startTime
		// is read by the window query and not also returned as prior data. When a prior value is
		// found, the window is widened back to its stamp, so the result holds that value followed
		// by the window. When nothing is found within a year, the window is left as given.
		TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultInterval(variable,
				new Timestamp(startTime.getTime() - 1));

		return getDataInTimeWindow(variable, lastData != null ? lastData.getStamp() : startTime, endTime);
	}

	/**
	 * Read timeseries data for the timestamps provided as a list
	 *
	 * @param variable The variable
	 * @param ts       List of timestamps. It is the responsibility of the user to
	 *                 send an ordered set of timestamps.
	 */
	public TimeseriesDataSet getDataFilteredByTimestamps(Variable variable, List<Timestamp> ts) {
		// Timestamps are validated before the null and empty check below. The caller must supply
		// them in order, because they are passed on as given.
		Validation.checkTimestamps(ts);
		TimeseriesDataSet data = new TimeseriesDataSetImpl();

		if (ts == null || ts.size() < 1) {
			throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The given timestamps are invalid");
		} else {
			if (VariableUtils.isVersioned(variable)) {
				data.append(
						new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
								dataLocationPreferences).withTimeRange(ts.get(0), ts.get(ts.size() - 1)).withFilter(ts)
										.withVersion(derivationSelection, derivationTime).getDataSet());
			} else {
				data.append(getTimeseriesDataController().getDataSetFilteredByTimestamps(variable, ts,
						dataLocationPreferences));
			}

			((TimeseriesDataSetMetaDataImpl) data.getMetaData()).setVariable(variable);
			return data;
		}
	}

	/**
	 * Gets the data for one VARIABLE in the TIME WINDOW specified AND filters the
	 * results using the given fundamentals and value filters.
	 * 
	 * @return The timeseries data as an instance of TimeseriesDataSet which holds
	 *         the timestamp (long) and value(Object respect the data type of the
	 *         response, also holds the metadata (VariableMetadata)
	 */
	public TimeseriesDataSet getDataInTimeWindowFilteredByFundamentalsAndValues(Variable variable, Timestamp startTime,
			Timestamp endTime, VariableSet fundamentals, VariableValueFilterProperties variableFilters) {

		// With no value filter, this returns the plain window, and the fundamentals are not
		// applied on that path.
		if (variableFilters == null || variableFilters.getFilter() == null) {
			return getDataInTimeWindow(variable, startTime, endTime);
		}

		switch (variable.getVariableDataType()) {
		case NUMERIC:
		case VECTOR_NUMERIC:
		case TEXT:
			// Versioned variables skip both value and fundamental filtering and return the plain
			// window. The skip is logged at debug level.
			if (VariableUtils.isVersioned(variable)) {
				// TODO impl filter values

				LOGGER.debug("Filtering by value and fundamentlas skipped for versioned variable '"
						+ variable.getVariableName() + "'");

				return getDataInTimeWindow(variable, startTime, endTime);
			}

			return new TimeseriesFetchCommandImpl(getTimeseriesDataController(), variable, dataLocationPreferences)
					.withTimeRange(startTime, endTime).withFilter(fundamentals).withFilter(variableFilters)
					.getDataSet();

		// Data types other than NUMERIC, VECTOR_NUMERIC and TEXT fall through to the plain window
		// without filtering.
		default:

		}

		return getDataInTimeWindow(variable, startTime, endTime);
	}

	/**
	 * Gets the data for a specific VARIABLE, in a specific time window, the data
	 * prior to the startTime
	 * 
	 * @param variable       The variable, with correction information.
	 * @param startTime
	 * @param endTime
	 * @param searchInterval
	 * @param fundamentals
	 * @return the data in the time window, or the last data before the window is
	 *         beginning, only rows for the filtered fundamentals. An empty data
	 *         set is returned if there is no data either.
	 */
	public TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
			Variable variable, Timestamp startTime, Timestamp endTime, LoggingTimeInterval searchInterval,
			VariableSet fundamentals) {
		// Read in window filtering by fundamentals
		TimeseriesDataSet dataSet = getDataInTimeWindowFilteredByFundamentals(variable, startTime, endTime,
				fundamentals);
		// When the window is empty, the result holds at most the single prior value and is never
		// null. A null searchInterval uses the day, week, month and year cascade.
		if (dataSet == null || dataSet.size() == 0) {
			// read last in window filtering by fundamentals
			LOGGER.info("No data found in range for " + variable.getVariableName() + ", searching between "
					+ DateUtils.formatAsUTCDate(startTime) + " and " + DateUtils.formatAsUTCDate(endTime));
			dataSet = new TimeseriesDataSetImpl();
			TimeseriesData lastData = searchInterval == null
					? getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(variable, startTime,
							fundamentals)
					: getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(variable, startTime,
							searchInterval, fundamentals);
			if (lastData != null) {
				dataSet.addTimeSeriesData(lastData);
			}
		}
		((TimeseriesDataSetImpl) dataSet).setVariableName(variable.getVariableName());
		return dataSet;
	}

	/**
	 * Gets the data for a specific VARIABLE, in a specific time window, the data
	 * prior to the startTime
	 * 
	 * @param variable       The variable, with correction information.
	 * @param startTime
	 * @param endTime
	 * @param searchInterval
	 * @return the data in the time window, or the last data before the window is
	 *         beginning. An empty data set is returned if there is no data
	 *         either.
	 */
	public TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(Variable variable,
			Timestamp startTime, Timestamp endTime, LoggingTimeInterval searchInterval) {

		TimeseriesDataSet dataSet = getDataInTimeWindow(variable, startTime, endTime);

		// The fallback keeps the result non-null: at most one prior value, searched with the
		// cascade when no interval is given.
		if (dataSet == null || dataSet.size() == 0) {
			LOGGER.info("No data found in range for " + variable.getVariableName() + ", searching between "
					+ DateUtils.formatAsUTCDate(startTime) + " and " + DateUtils.formatAsUTCDate(endTime));
			dataSet = new TimeseriesDataSetImpl();
			TimeseriesData lastData = searchInterval == null
					? getLastDataPriorToTimestampWithinDefaultInterval(variable, startTime)
					: getLastDataPriorToTimestampWithinUserInterval(variable, startTime, searchInterval);

			if (lastData != null) {
				dataSet.addTimeSeriesData(lastData);
			}
		}
		((TimeseriesDataSetImpl) dataSet).setVariableName(variable.getVariableName());
		return dataSet;
	}

	/**
	 * Calls getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval internally
	 * with a null search interval. It will search for the latest data until one
	 * year before start time.
	 * 
	 */
	public TimeseriesDataSet getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(Variable variable,
			Timestamp startTime, Timestamp endTime) {
		return getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(variable, startTime, endTime, null);
	}

	/**
	 * Gets the data for the VARIABLE in a time window, keeping the values that
	 * match the filter.
	 * 
	 * @param variable        The variable
	 * @param startTime
	 * @param endTime
	 * @param variableFilters The filter operator and the values to compare with
	 */
	public TimeseriesDataSet getDataInTimeWindowFilteredByValues(Variable variable, Timestamp startTime,
			Timestamp endTime, VariableValueFilterProperties variableFilters) {
		/**
		 * If variableFilters is null or its filter is null we can skip filtering and
		 * return the data in the range
		 */
		if (variableFilters == null || variableFilters.getFilter() == null) {
			return getDataInTimeWindow(variable, startTime, endTime);
		}

		// Each type takes its own value array: NUMERIC and VECTOR_NUMERIC use numeric values, and
		// TEXT uses string values. Other types return the plain window unfiltered.
		switch (variable.getVariableDataType()) {

		case NUMERIC:
			TimeseriesDataSet data = null;
			if (VariableUtils.isVersioned(variable)) {
				data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
						dataLocationPreferences).withTimeRange(startTime, endTime)
								.withVersion(derivationSelection, derivationTime)
								.withFilter(variableFilters.getFilter(), variableFilters.getNumericValues())
								.getDataSet();
			} else {
				// Get the filtered data set with low level access
				data = getTimeseriesDataController().getNumericDataValueFiltered(variable, startTime, endTime,
						variableFilters.getFilter(), variableFilters.getNumericValues(), dataLocationPreferences);
			}
			setTimeseriesMetaData(variable, variableFilters.getFilter(), variableFilters.getNumericValues(), data);
			return data;

		case VECTOR_NUMERIC:
			data = null;

			if (VariableUtils.isVersioned(variable)) {
				VersionedTimeseriesFetchCommandImpl fetchCommand = new VersionedTimeseriesFetchCommandImpl(
						getVersionedTimeseriesDataController(), variable, dataLocationPreferences)
								.withTimeRange(startTime, endTime).withVersion(derivationSelection, derivationTime);

				// MATCHED_ELEMENTS asks for the matching vector elements. Any other selection is
				// passed on with the whole vector request.
				if (variableFilters.getFilterVectorElements().equals(VectorElementsFilterSelection.MATCHED_ELEMENTS)) {
					data = fetchCommand.withFilter(variableFilters.getFilter(), variableFilters.getNumericValues())
							.getVectorNumericElements();
				} else {
					data = fetchCommand.withFilter(variableFilters.getFilter(), variableFilters.getFilterVectorElements(),
							variableFilters.getNumericValues()).getVectorNumericData();
				}
			} else {
				if (variableFilters.getFilterVectorElements().equals(VectorElementsFilterSelection.MATCHED_ELEMENTS)) {
					// Get the filtered data set with low level access
					data = getTimeseriesDataController().getVectorNumericElementsValueFiltered(variable, startTime,
							endTime, variableFilters.getFilter(), variableFilters.getNumericValues(),
							dataLocationPreferences);
				} else {
					// Get the filtered data set with low level access
					data = getTimeseriesDataController().getVectorNumericDataValueFiltered(variable, startTime, endTime,
							variableFilters.getFilter(), variableFilters.getFilterVectorElements(),
							variableFilters.getNumericValues(), dataLocationPreferences);
				}
			}
			setTimeseriesMetaData(variable, variableFilters.getFilter(), variableFilters.getNumericValues(), data);
			return data;

		case TEXT:
			data = null;

			if (VariableUtils.isVersioned(variable)) {
				data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
						dataLocationPreferences).withTimeRange(startTime, endTime)
								.withFilter(variableFilters.getFilter(), variableFilters.getStringValues())
								.withVersion(derivationSelection, derivationTime).getDataSet();
			} else {
				data = getTimeseriesDataController().getStringDataValueFiltered(variable, startTime, endTime,
						variableFilters.getFilter(), variableFilters.getStringValues(), dataLocationPreferences);
			}
			if (data != null) {
				setTimeseriesVariable(variable, data);
				((TimeseriesDataSetImpl) data).setValueFiltered(variableFilters.getFilter(),
						variableFilters.getStringValues());
			}
			return data;

		default:
		}
		return getDataInTimeWindow(variable, startTime, endTime);
	}

	/**
	 * Gets the RAW values of the variable for a period between START time and END
	 * time.
	 * 
	 */
	@Override
	public TimeseriesDataSet getRawDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime) {

		TimeseriesDataSet data = null;

		// Read from versioned data tables when variable is versioned
		if (VariableUtils.isVersioned(variable)) {
			data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withVersion(derivationSelection, derivationTime)
							.withTimeRange(startTime, endTime).getDataSet();
		} else { // read from non versioned data tables

			data = getTimeseriesDataController().getDataSet(variable, startTime, endTime, dataLocationPreferences);
		}

		// Make sure we have the variable!
		if (data != null) {
			setTimeseriesVariable(variable, data);
		}
		return data;
	}

	@Override
	public TimeseriesDataSet getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(Variable variable,
			Timestamp startTime, Timestamp endTime) {

		// Same widening as the derived variant: the search ends 1 ms before startTime, and the
		// window then starts at the found stamp. This variant reads raw data only.
		TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultInterval(variable,
				new Timestamp(startTime.getTime() - 1));
		return getRawDataInTimeWindow(variable, lastData != null ? lastData.getStamp() : startTime, endTime);
	}

	/**
	 * Gets the data of a variable filtered by fundamentals and time scaled into
	 * fixed intervals over the time window
	 * 
	 * @param variable            The variable.
	 * @param startTime
	 * @param endTime
	 * @param timescaleProperties The selected algorithm and scale size
	 * @param fundamentals        The fundamentals to filter by
	 * @return The data for the variable in the time window filtered
	 */
	public TimeseriesDataSet getDataInFixedIntervalsFilteredByFundamentals(Variable variable, Timestamp startTime,
			Timestamp endTime, TimescalingProperties timescaleProperties, VariableSet fundamentals) {

		TimeseriesDataSet dataSet = null;
		VariableDataType dataType = variable.getVariableDataType();
		TimeseriesDataSet srcData = null;
		switch (timescaleProperties.getScaleAlgorithm()) {
		case SUM:
		case AVG:
		case MIN:
		case MAX:
		case COUNT:
			if (!dataType.equals(VariableDataType.NUMERIC)) {
				throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
						timescaleProperties.getScaleAlgorithm() + " is not supported for " + dataType + " variables");
			}
			srcData = getDataInTimeWindowFilteredByFundamentals(variable, startTime, endTime, fundamentals);
			break;
		// REPEAT has no type check, unlike the other algorithms. Both the window and the prior
		// value are filtered by the same fundamentals.
		case REPEAT:

			srcData = new TimeseriesDataSetImpl();
			TimeseriesDataSet auxSrcData = getDataInTimeWindowFilteredByFundamentals(variable,
					new Timestamp(startTime.getTime()), endTime, fundamentals);

			Timestamp localStartTime = null;
			localStartTime = new Timestamp(startTime.getTime());
			if (auxSrcData != null && auxSrcData.size() > 0) {
				if (auxSrcData.getTimeSeriesData(0).getStamp().after(localStartTime)) {
					TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(
							variable, startTime, fundamentals);

					Iterator<TimeseriesData> timeseriesIt = auxSrcData.iterator();
					srcData.addTimeSeriesData(lastData);
					while (timeseriesIt.hasNext()) {
						srcData.addTimeSeriesData(timeseriesIt.next());
					}
				} else if (auxSrcData.getTimeSeriesData(0).getStamp().equals(localStartTime)) {
					srcData = auxSrcData;
				} else {
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
							"The first value of the timeseries data set is stamped "
									+ DateUtils.formatAsUTCDate(auxSrcData.getTimeSeriesData(0).getStamp())
									+ " (UTC) before the desired start time " + DateUtils.formatAsUTCDate(localStartTime)
									+ " (UTC)");
				}
			} else {
				TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(variable,
						startTime, fundamentals);
				srcData.addTimeSeriesData(lastData);
			}
			break;
		// Same bracketing rules as the unfiltered version, with every lookup filtered by the
		// fundamentals. An empty window leaves srcData empty.
		case INTERPOLATE:
			if (!dataType.equals(VariableDataType.NUMERIC)) {
				throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
						timescaleProperties.getScaleAlgorithm() + " is not supported for " + dataType + " variables");
			}

			srcData = new TimeseriesDataSetImpl();
			auxSrcData = getDataInTimeWindowFilteredByFundamentals(variable, new Timestamp(startTime.getTime()), endTime,
					fundamentals);
			if (auxSrcData == null || auxSrcData.isEmpty()) {
				break;
			}

			localStartTime = null;
			localStartTime = new Timestamp(startTime.getTime());
			if (auxSrcData.getTimeSeriesData(0).getStamp().after(localStartTime)) {
				TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(
						variable, startTime, fundamentals);
				if (lastData != null) {
					srcData.addTimeSeriesData(lastData);
				}
				Iterator<TimeseriesData> timeseriesIt = auxSrcData.iterator();
				while (timeseriesIt.hasNext()) {
					srcData.addTimeSeriesData(timeseriesIt.next());
				}
			} else if (auxSrcData.getTimeSeriesData(0).getStamp().equals(localStartTime)) {
				srcData = auxSrcData;
			} else {
				throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
						"The first value of the timeseries data set is stamped "
								+ DateUtils.formatAsUTCDate(auxSrcData.getTimeSeriesData(0).getStamp())
								+ " (UTC) before the desired start time " + DateUtils.formatAsUTCDate(localStartTime)
								+ " (UTC)");
			}

			Timestamp localEndTime = new Timestamp(endTime.getTime());
			// A last value stamped exactly at endTime needs no following point.
			if (auxSrcData.getTimeSeriesData(auxSrcData.size() - 1).getStamp().before(localEndTime)) {
				TimeseriesData nextData = getNextDataAfterTimestampWithinDefaultIntervalFilteredByFundamentals(variable,
						endTime, fundamentals);
				if (nextData != null) {
					srcData.addTimeSeriesData(nextData);
				}
			} else if (auxSrcData.getTimeSeriesData(auxSrcData.size() - 1).getStamp().equals(localEndTime)) {

			} else {
				throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
						"The last value of the timeseries data set is stamped "
								+ DateUtils.formatAsUTCDate(auxSrcData.getTimeSeriesData(0).getStamp())
								+ " (UTC) after the desired start time " + DateUtils.formatAsUTCDate(localStartTime)
								+ " (UTC)");
			}
			break;
		default:
			break;
		}

		// Scaling is chosen by data type, as in the unfiltered version. Unlisted types fail with
		// error code 7.
		if (dataType.equals(VariableDataType.NUMERIC)) {
			dataSet = TimeScalingUtil.timescaleNumeric(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.TEXT)) {
			dataSet = TimeScalingUtil.timescaleString(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.VECTOR_NUMERIC)) {
			dataSet = TimeScalingUtil.timescaleVectorNumeric(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.NUMERIC_STATUS)) {
			dataSet = TimeScalingUtil.timescaleNumericStatus(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.FUNDAMENTAL)) {
			dataSet = TimeScalingUtil.timescaleFundamental(variable, srcData, startTime, endTime, timescaleProperties);
		} else {
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
					"Variable DataType " + dataType + " not supported!");
		}

		if (dataSet != null) {
			setTimeseriesVariable(variable, dataSet);

			((TimeseriesDataSetImpl) dataSet).setTimescaleProperties(timescaleProperties);
		}
		return dataSet;
	}

	/**
	 * Gets the data for one VARIABLE in the TIME WINDOW specified, time scaled
	 * into fixed intervals.
	 * 
	 * @param variable            The variable.
	 * @param startTime
	 * @param endTime
	 * @param timescaleProperties The selected algorithm and scale size
	 * @return The data for the variable in the time window
	 */
	public TimeseriesDataSet getDataInFixedIntervals(Variable variable, Timestamp startTime, Timestamp endTime,
			TimescalingProperties timescaleProperties) {

		TimeseriesDataSet dataSet = null;
		VariableDataType dataType = variable.getVariableDataType();

		// Vector numeric data with REPEAT is time scaled by the controller in a single call, and
		// the local scaling below is skipped. Versioned variables are rejected on this path.
		if (dataType.equals(VariableDataType.VECTOR_NUMERIC) && timescaleProperties.getScaleAlgorithm().equals(ScaleAlgorithm.REPEAT)) {

			TimeseriesDataSet data = null;

			if (VariableUtils.isVersioned(variable)) {

				throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
						"Timescaling of versioned vector numeric data is not supported");

			} else {
				data = getTimeseriesDataController().getTimeScaledDataSet(variable, startTime, endTime,
						timescaleProperties, dataLocationPreferences);
			}

			return data;

		}

		TimeseriesDataSet srcData = null;
		switch (timescaleProperties.getScaleAlgorithm()) {
		case SUM:
		case AVG:
		case MIN:
		case MAX:
		case COUNT:
			if (!dataType.equals(VariableDataType.NUMERIC)) {
				throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
						timescaleProperties.getScaleAlgorithm() + " is not supported for " + dataType + " variables");
			}
			srcData = getDataInTimeWindow(variable, startTime, endTime);
			break;
		case REPEAT:

			// REPEAT needs the value in force at startTime. When the first value in the window
			// comes after startTime, the last value before it is put in front. A first value
			// exactly at startTime is used as is, and one before startTime fails with error code
			// 7. With no data in the window, only the prior value is used.
			srcData = new TimeseriesDataSetImpl();
			TimeseriesDataSet auxSrcData = getDataInTimeWindow(variable, new Timestamp(startTime.getTime()), endTime);

			Timestamp localStartTime = null;
			localStartTime = new Timestamp(startTime.getTime());

			if (auxSrcData != null && auxSrcData.size() > 0) {
				if (auxSrcData.getTimeSeriesData(0).getStamp().after(localStartTime)) {

					TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultInterval(variable, startTime);

					Iterator<TimeseriesData> timeseriesIt = auxSrcData.iterator();
					srcData.addTimeSeriesData(lastData);
					while (timeseriesIt.hasNext()) {
						srcData.addTimeSeriesData(timeseriesIt.next());
					}
				} else if (auxSrcData.getTimeSeriesData(0).getStamp().equals(localStartTime)) {
					srcData = auxSrcData;

				} else {
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
							"The first value of the timeseries data set is stamped "
									+ DateUtils.formatAsUTCDate(auxSrcData.getTimeSeriesData(0).getStamp())
									+ " (UTC) before the desired start time " + DateUtils.formatAsUTCDate(localStartTime)
									+ " (UTC)");
				}
			} else {
				TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultInterval(variable, startTime);
				srcData.addTimeSeriesData(lastData);
			}
			break;
		// INTERPOLATE needs points on both sides of the window. The last value before startTime is
		// put in front and the next value after endTime is appended, each only when found. An
		// empty window leaves srcData empty, with no outside values looked up.
		case INTERPOLATE:
			if (!dataType.equals(VariableDataType.NUMERIC)) {
				throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
						timescaleProperties.getScaleAlgorithm() + " is not supported for " + dataType + " variables");
			}

			srcData = new TimeseriesDataSetImpl();
			auxSrcData = getDataInTimeWindow(variable, new Timestamp(startTime.getTime()), endTime);
			if (auxSrcData == null || auxSrcData.isEmpty()) {
			}

			else {
				localStartTime = new Timestamp(startTime.getTime());
				if (auxSrcData.getTimeSeriesData(0).getStamp().after(localStartTime)) {

					TimeseriesData lastData = getLastDataPriorToTimestampWithinDefaultInterval(variable, startTime);
					if (lastData != null) {
						srcData.addTimeSeriesData(lastData);
					}

					Iterator<TimeseriesData> timeseriesIt = auxSrcData.iterator();
					while (timeseriesIt.hasNext()) {
						srcData.addTimeSeriesData(timeseriesIt.next());
					}
				} else if (auxSrcData.getTimeSeriesData(0).getStamp().equals(localStartTime)) {
					srcData = auxSrcData;
				} else {
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
							"The first value of the timeseries data set is stamped "
									+ DateUtils.formatAsUTCDate(auxSrcData.getTimeSeriesData(0).getStamp())
									+ " (UTC) before the desired start time "
									+ DateUtils.formatAsUTCDate(localStartTime) + " (UTC)");
				}

				// A last value stamped exactly at endTime needs no following point. One after
				// endTime fails with error code 7.
				Timestamp localEndTime = new Timestamp(endTime.getTime());
				if (auxSrcData.getTimeSeriesData(auxSrcData.size() - 1).getStamp().before(localEndTime)) {
					TimeseriesData nextData = getNextDataAfterTimestampWithinDefaultInterval(variable, endTime);
					if (nextData != null) {
						srcData.addTimeSeriesData(nextData);
					}
				} else if (auxSrcData.getTimeSeriesData(auxSrcData.size() - 1).getStamp().equals(localEndTime)) {
				} else {
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
							"The last value of the timeseries data set is stamped "
									+ DateUtils.formatAsUTCDate(auxSrcData.getTimeSeriesData(0).getStamp())
									+ " (UTC) after the desired start time "
									+ DateUtils.formatAsUTCDate(localStartTime) + " (UTC)");
				}
			}
			break;
		default:
			break;
		}

		// Time scaling is chosen by data type. A type not listed fails with error code 7 even
		// after the data has been fetched.
		if (dataType.equals(VariableDataType.NUMERIC)) {
			dataSet = TimeScalingUtil.timescaleNumeric(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.TEXT)) {
			dataSet = TimeScalingUtil.timescaleString(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.VECTOR_NUMERIC)) {
			dataSet = TimeScalingUtil.timescaleVectorNumeric(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.NUMERIC_STATUS)) {
			dataSet = TimeScalingUtil.timescaleNumericStatus(variable, srcData, startTime, endTime, timescaleProperties);
		} else if (dataType.equals(VariableDataType.FUNDAMENTAL)) {
			dataSet = TimeScalingUtil.timescaleFundamental(variable, srcData, startTime, endTime, timescaleProperties);
		} else {
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR,
					"Variable DataType " + dataType + " not supported!");
		}

		if (dataSet != null) {
			setTimeseriesVariable(variable, dataSet);
			((TimeseriesDataSetImpl) dataSet).setTimescaleProperties(timescaleProperties);
		}

		return dataSet;
	}

	public VariableStatisticsSet getVariableStatisticsOverMultipleVariablesInTimeWindow(VariableSet variables,
			Timestamp startTime, Timestamp endTime) {
		long now = System.currentTimeMillis();

		// end timestamp before now
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime, now);

		DataLocationPreferences locationPrefs = dataLocationPreferences;

		// Statistics are read with an LDB-only preference: the two combined MDB_AND_LDB
		// preferences are narrowed to their LDB counterpart. Any other preference is used as is.
		if (locationPrefs.equals(DataLocationPreferences.MDB_AND_LDB_DEV)) {
			locationPrefs = DataLocationPreferences.LDB_DEV;
		}
		if (locationPrefs.equals(DataLocationPreferences.MDB_AND_LDB_PRO)) {
			locationPrefs = DataLocationPreferences.LDB_PRO;
		}

		VariableStatisticsSet data = null;
		VariableStatisticsSet datasourceData = null;

		VariableSet variablesAndDrivingVariables = replaceVirtualVariablesByDriving(variables);
		// Versioned variables are removed from this new set. The set built from the caller's
		// variables keeps all its entries.
		VariableSet restOfVariables = copyVariables(variablesAndDrivingVariables);

		data = new VariableStatisticsSetImpl();

		VariableSetImpl versionedVariables = new VariableSetImpl();
		for (Variable var : variablesAndDrivingVariables) {

			if (VariableUtils.isVersioned(var)) {
				// remove versioned variable from normal processing
				versionedVariables.addVariable(var);
				restOfVariables.removeVariable(var.getVariableName());
			}
		}

		if (!versionedVariables.isEmpty()) {
			datasourceData = new VersionedVariableStatisticsFetchCommandImpl(getVersionedTimeseriesDataController(),
					versionedVariables, locationPrefs).withTimeRange(st, et)
							.withVersion(derivationSelection, derivationTime).getStatistics();
		}

		if (restOfVariables.size() > 0) {
			if (datasourceData == null) {
				datasourceData = getTimeseriesDataController().getVariableStats(restOfVariables, st, et, locationPrefs);
			} else {

				VariableStatisticsSet variableStats = getTimeseriesDataController().getVariableStats(restOfVariables,
						st, et, locationPrefs);
				for (VariableStatistics stats : variableStats) {
					datasourceData.addVariableStatistics(stats);
				}
			}
		}

		if (datasourceData != null) {
			Iterator<VariableStatistics> iterator = datasourceData.iterator();

			while (iterator.hasNext()) {
				data.addVariableStatistics(iterator.next());
			}
		}

		// The original variables are passed here, not the driving ones, so that virtual variables
		// are renamed back from their driving variable's statistics.
		return setNullValuesForStatisticsDerivations(variables, data);
	}

	/**
	 * Finds a single data point that has the lowest value for a given variable in a
	 * given time window.
	 * 
	 * @param variable  The variable.
	 * @param startTime
	 * @param endTime
	 */
	public TimeseriesData getDataHavingMinValueInTimeWindow(Variable variable, Timestamp startTime,
			Timestamp endTime) {
		long now = System.currentTimeMillis();

		// end timestamp before now
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime, now);
		if (VariableUtils.isVersioned(variable)) {
			return new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(st, et).withAggregation(ScaleAlgorithm.MIN)
							.withVersion(derivationSelection, derivationTime).getExtremeData();
		}

		return getTimeseriesDataController().getExtremeData(variable, st, et, ScaleAlgorithm.MIN,
				dataLocationPreferences);
	}

	/**
	 * Finds a single data point that has the highest value for a given variable in
	 * a given time window.
	 * 
	 * @param variable  The variable.
	 * @param startTime
	 * @param endTime
	 */
	public TimeseriesData getDataHavingMaxValueInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime) {
		long now = System.currentTimeMillis();

		// end timestamp before now
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime, now);
		if (VariableUtils.isVersioned(variable)) {
			return new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(st, et).withAggregation(ScaleAlgorithm.MAX)
							.withVersion(derivationSelection, derivationTime).getExtremeData();
		}

		return getTimeseriesDataController().getExtremeData(variable, st, et, ScaleAlgorithm.MAX,
				dataLocationPreferences);
	}

	/**
	 * Gets the statistics data for the variables in a given time window filtered by
	 * Fundamentals.
	 * 
	 * @param variables    The variables.
	 * @param startTime    start time
	 * @param endTime      end time
	 * @param fundamentals The fundamentals to filter by
	 * @return The VariableStatisticsSet
	 */
	public VariableStatisticsSet getVariableStatisticsOverTimeWindowFilteredByfundamentals(VariableSet variables,
			Timestamp startTime, Timestamp endTime, VariableSet fundamentals) {

		VariableStatisticsSet data = null;

		long now = System.currentTimeMillis();

		// end timestamp before now
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime,  now);

		VariableSet variablesAndDrivingVariables = replaceVirtualVariablesByDriving(variables);

		VariableSet restOfVariables = copyVariables(variablesAndDrivingVariables);
		VariableSetImpl versionedVariables = new VariableSetImpl();
		for (Variable var : variablesAndDrivingVariables) {

			if (VariableUtils.isVersioned(var)) {
				// remove versioned variable from normal processing
				versionedVariables.addVariable(var);
				restOfVariables.removeVariable(var.getVariableName());
			}
		}

		if (!versionedVariables.isEmpty()) {
			data = new VersionedVariableStatisticsFetchCommandImpl(getVersionedTimeseriesDataController(),
					versionedVariables, dataLocationPreferences).withTimeRange(st, et).withFilter(fundamentals)
							.withVersion(derivationSelection, derivationTime).getStatistics();
		}

		if (restOfVariables.size() > 0) {
			if (data == null) {
				// When no versioned statistics exist, the query uses the remaining non-versioned
				// variables, with virtual variables replaced by their driving variables.
				data = getTimeseriesDataController().getFilteredVariableStats(restOfVariables, st, et,
						fundamentals, dataLocationPreferences);
			} else {
				VariableStatisticsSet variableStats = getTimeseriesDataController().getFilteredVariableStats(
						restOfVariables, st, et, fundamentals, dataLocationPreferences);
				for (VariableStatistics stats : variableStats) {
					data.addVariableStatistics(stats);
				}
			}
		}

		return setNullValuesForStatisticsDerivations(variables, data);
	}

	/**
	 * Gets the fundamental data of a specific TIME WINDOW and FundamentalName
	 * pattern
	 * 
	 * @param filterFundamentalName
	 * @param startTime
	 * @param endTime
	 * @return A TimeseriesDataSet object with the fundamental data.
	 */
	public TimeseriesDataSet getFundamentalDataInTimeWindowWithFundamentalNamesLikePattern(
			String filterFundamentalName, Timestamp startTime, Timestamp endTime) {
		long now = System.currentTimeMillis();
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime, now);
		// Fundamental data is always read with a combined MDB_AND_LDB preference, DEV or PRO
		// according to the current preference.
		if (dataLocationPreferences.isPreferenceDev()) {

			return getTimeseriesDataController().getFundamentalDataByName(filterFundamentalName, st, et,
					DataLocationPreferences.MDB_AND_LDB_DEV);
		}
		return getTimeseriesDataController().getFundamentalDataByName(filterFundamentalName, st, et,
				DataLocationPreferences.MDB_AND_LDB_PRO);
	}

	/**
	 * Get the vectornumeric data filtering by vector indexes
	 * 
	 * @param variable
	 * @param startTime
	 * @param endTime
	 * @param indexes
	 */

	public TimeseriesDataSet getVectornumericDataInTimeWindowFilteredByVectorIndices(Variable variable,
			Timestamp startTime, Timestamp endTime, int[] indexes) {

		long now = System.currentTimeMillis();
		Timestamp et = checkSafeTime(endTime, now);
		Timestamp st = checkSafeTime(startTime, now);
		TimeseriesDataSet data = null;

		if (!variable.getVariableDataType().equals(VariableDataType.VECTOR_NUMERIC)) {
			throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
					"The variable is not suitable. Only vector numeric variables are accepted");
		}
		// A type check comes first. Null or empty indexes return whole vectors over the clamped
		// range.
		if (indexes == null || indexes.length == 0) {
			return getDataInTimeWindow(variable, st, et);
		}

		if (VariableUtils.isVersioned(variable)) {

			data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(st, et).withFilter(indexes)
							.withVersion(derivationSelection, derivationTime).getVectorNumericData();
		} else {
			data = getTimeseriesDataController().getVectorNumericDataIndexFiltered(variable, st, et, indexes,
					dataLocationPreferences);
		}

		return data;
	}

	/**
	 * Gets fundamental summaries over the time window between startTime and
	 * endTime
	 * 
	 * @param fundamentalNamePattern A pattern for fundamental names.
	 * @param startTime              start time
	 * @param endTime                end time
	 * @return A FundamentalVariableStatisticsSet object with the fundamental
	 *         summaries.
	 */
	public FundamentalVariableStatisticsSet getFundamentalStatisticsOverTimeWindowWithFundamentalNamesLikePattern(
			String fundamentalNamePattern, Timestamp startTime, Timestamp endTime) {

		long now = System.currentTimeMillis();
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime, now);
		return getTimeseriesDataController().getFundamentalSummary(fundamentalNamePattern, st, et,
				dataLocationPreferences);
	}

	/**
	 * Reads the last data prior a given timestamp, searching back a day, a week, a
	 * month and a year in turn.
	 * 
	 * @param variable  the variable
	 * @param timestamp before this timestamp
	 * @return the last data item
	 */
	public TimeseriesData getLastDataPriorToTimestampWithinDefaultInterval(Variable variable, Timestamp timestamp) {
		TimeseriesData lastData = null;

		// Narrower ranges are tried first. Each later call searches again from the same stamp over
		// a longer range, so a miss costs up to four queries. The result is null when nothing
		// exists within a year.
		lastData = getLastDataPriorToTimestampWithinUserInterval(variable, timestamp, LoggingTimeInterval.DAY);
		if (lastData == null) {
			lastData = getLastDataPriorToTimestampWithinUserInterval(variable, timestamp, LoggingTimeInterval.WEEK);
			if (lastData == null) {
				lastData = getLastDataPriorToTimestampWithinUserInterval(variable, timestamp, LoggingTimeInterval.MONTH);
				if (lastData == null) {
					lastData = getLastDataPriorToTimestampWithinUserInterval(variable, timestamp,
							LoggingTimeInterval.YEAR);
				}
			}
		}
		return lastData;
	}

	/**
	 * Reads the last data prior a given timestamp within the search interval.
	 * 
	 */
	public TimeseriesData getLastDataPriorToTimestampWithinUserInterval(Variable variable, Timestamp timestamp,
			LoggingTimeInterval searchInterval) {
		TimeseriesData data = null;
		Timestamp st = null;

		Timestamp et = checkSafeTime(timestamp, System.currentTimeMillis());
		// The search range runs from searchInterval before the clamped stamp up to that stamp.
		// Example: a stamp of noon with DAY searches from noon of the previous day to noon.
		st = new Timestamp(et.getTime() - searchInterval.getTimeMs());
		if (VariableUtils.isVersioned(variable)) {
			data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(st, et).withVersion(derivationSelection, derivationTime)
							.getLastData();
		} else {
			data = getTimeseriesDataController().getLastData(variable, st, et, dataLocationPreferences);

		}

		return data;
	}

	/**
	 * Reads the last data item before timestamp filtered by fundamental names,
	 * searching back a day, a week, a month and a year in turn.
	 * 
	 * @param variable     the variable
	 * @param timestamp    the timestamp that we want to read the last data before it
	 * @param fundamentals the fundamentals to filter by
	 * @return the last data item
	 */
	public TimeseriesData getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(Variable variable,
			Timestamp timestamp, VariableSet fundamentals) {
		TimeseriesData lastData = null;

		// Same cascade as the unfiltered variant, with every query filtered by fundamentals. The
		// result is null when nothing exists within a year.
		lastData = getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
				LoggingTimeInterval.DAY, fundamentals);
		if (lastData == null) {
			lastData = getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
					LoggingTimeInterval.WEEK, fundamentals);
			if (lastData == null) {
				lastData = getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
						LoggingTimeInterval.MONTH, fundamentals);
				if (lastData == null) {
					lastData = getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
							LoggingTimeInterval.YEAR, fundamentals);
				}
			}
		}

		return lastData;
	}

	/**
	 * Reads the last data prior a given timestamp within the search interval,
	 * filtered by fundamentals.
	 * 
	 */
	public TimeseriesData getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(Variable variable,
			Timestamp timestamp, LoggingTimeInterval searchInterval, VariableSet fundamentals) {
		TimeseriesData data = null;

		Timestamp endTime = null;
		endTime = checkSafeTime(timestamp, System.currentTimeMillis());
		Timestamp startTime = null;
		startTime = new Timestamp(endTime.getTime() - searchInterval.getTimeMs());

		if (VariableUtils.isVersioned(variable)) {
			data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(startTime, endTime).withFilter(fundamentals)
							.withVersion(derivationSelection, derivationTime).getLastData();
		} else {
			data = getTimeseriesDataController().getLastData(variable, startTime, endTime, fundamentals,
					dataLocationPreferences);

		}

		return data;
	}

	/**
	 * Convenience method to get the last data prior to now, searching back at most
	 * one year
	 * <p>
	 * This method will return null when no data exists
	 * 
	 * @param variable the variable
	 * @return the last data item
	 */
	public TimeseriesData getLastDataPriorToNowWithinDefaultInterval(Variable variable) {
		return getLastDataPriorToTimestampWithinDefaultInterval(variable,
				TimestampFactory.getTimeOffset(-1, LoggingTimeInterval.MINUTE));
	}

	/**
	 * Convenience method to get the last data prior to now, within the given
	 * search interval
	 * <p>
	 * This method will return null when no data exists
	 * 
	 * @param variable       the variable
	 * @param searchInterval unit of time interval
	 * @return the last data item
	 */
	public TimeseriesData getLastDataPriorToNowWithinUserInterval(Variable variable,
			LoggingTimeInterval searchInterval) {
		// This stamp equals the safe stamp, so the clamp in the called method leaves it unchanged.
		return getLastDataPriorToTimestampWithinUserInterval(variable,
				new Timestamp(System.currentTimeMillis() - 1000L * 60), searchInterval);
	}

	/**
	 * Convenience method to get the last data prior to NOW, filtered by fundamental
	 * names, searching back at most one year
	 * <p>
	 * This method will return null when no data exists
	 * 
	 * @param variable the variable
	 * @return the last data item
	 */
	public TimeseriesData getLastDataPriorToNowWithinDefaultIntervalFilteredByFundamentals(Variable variable,
			VariableSet fundamentals) {
		return getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(variable,
				new Timestamp(System.currentTimeMillis() - 1000L * 60), fundamentals);
	}

	/**
	 * Reads the next data after a given timestamp filtered by fundamental names,
	 * searching forward a day, a week, a month and a year in turn.
	 * 
	 * @param variable     the variable
	 * @param timestamp    the timestamp from where we want to read the next data
	 * @param fundamentals the fundamentals to filter by
	 * @return the next data item
	 */
	public TimeseriesData getNextDataAfterTimestampWithinDefaultIntervalFilteredByFundamentals(Variable variable,
			Timestamp timestamp, VariableSet fundamentals) {
		TimeseriesData nextData = null;

		// Forward counterpart of the cascade: day, week, month, then year after the stamp. Each
		// range is also clamped at one minute before now.
		nextData = getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
				LoggingTimeInterval.DAY, fundamentals);
		if (nextData == null) {
			nextData = getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
					LoggingTimeInterval.WEEK, fundamentals);
			if (nextData == null) {
				nextData = getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
						LoggingTimeInterval.MONTH, fundamentals);
				if (nextData == null) {
					nextData = getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(variable, timestamp,
							LoggingTimeInterval.YEAR, fundamentals);
				}
			}
		}
		return nextData;
	}

	/**
	 * Reads the next data after a given timestamp within the search interval
	 * filtered by fundamental names.
	 * 
	 * @param variable       the variable
	 * @param timestamp      the timestamp from where we want to read the next data
	 * @param searchInterval the interval to search in
	 * @param fundamentals   the fundamentals to filter by
	 * @return the next data item
	 */
	public TimeseriesData getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(Variable variable,
			Timestamp timestamp, LoggingTimeInterval searchInterval, VariableSet fundamentals) {
		TimeseriesData data = null;

		long now = System.currentTimeMillis();
		Timestamp st = checkSafeTime(timestamp, now);
		// Both ends of the forward search are clamped. Example: for a stamp 10 minutes ago and a
		// DAY interval, the end becomes one minute ago. For a stamp within the last minute, start
		// and end both become the safe stamp and the range is empty.
		Timestamp argEndTime = new Timestamp(st.getTime() + searchInterval.getTimeMs());
		Timestamp endTime = checkSafeTime(argEndTime, now);
		if (VariableUtils.isVersioned(variable)) {
			data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(st, endTime).withFilter(fundamentals)
							.withVersion(derivationSelection, derivationTime).getNextData();

		} else {

			data = getTimeseriesDataController().getNextData(variable, st, endTime, fundamentals,
					dataLocationPreferences);
		}

		return data;
	}

	/**
	 * Reads the next data after a given timestamp, searching forward a day, a
	 * week, a month and a year in turn.
	 * 
	 * @param variable  the variable
	 * @param timestamp the timestamp from where we want to read the next data
	 * @return the next data item
	 */
	public TimeseriesData getNextDataAfterTimestampWithinDefaultInterval(Variable variable, Timestamp timestamp) {
		TimeseriesData nextData = null;
		// Forward cascade without fundamentals. It stops at the first non-null result and returns
		// null when nothing is found within a year.
		nextData = getNextDataAfterTimestampWithinUserInterval(variable, timestamp, LoggingTimeInterval.DAY);
		if (nextData == null) {
			nextData = getNextDataAfterTimestampWithinUserInterval(variable, timestamp, LoggingTimeInterval.WEEK);
			if (nextData == null) {
				nextData = getNextDataAfterTimestampWithinUserInterval(variable, timestamp, LoggingTimeInterval.MONTH);
				if (nextData == null) {
					nextData = getNextDataAfterTimestampWithinUserInterval(variable, timestamp, LoggingTimeInterval.YEAR);
				}
			}
		}

		return nextData;
	}

	/**
	 * Reads the next data after a given timestamp within the search interval.
	 * 
	 * @param variable       the variable
	 * @param timestamp      the timestamp from where we want to read the next data
	 * @param searchInterval the interval to search in
	 * @return the next data item
	 */
	public TimeseriesData getNextDataAfterTimestampWithinUserInterval(Variable variable, Timestamp timestamp,
			LoggingTimeInterval searchInterval) {
		TimeseriesData data = null;
		// Check the maximum time allowed before filtering
		long now = System.currentTimeMillis();
		Timestamp st = checkSafeTime(timestamp, now);
		// The end is computed from the already clamped start and then clamped again, so the
		// forward search never reaches later than one minute before now.
		Timestamp endTime = new Timestamp(st.getTime() + searchInterval.getTimeMs());

		Timestamp et = checkSafeTime(endTime, now);
		if (VariableUtils.isVersioned(variable)) {
			data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
					dataLocationPreferences).withTimeRange(st, et).withVersion(derivationSelection, derivationTime)
							.getNextData();
		} else {
			data = getTimeseriesDataController().getNextData(variable, st, et, dataLocationPreferences);
		}
		return data;
	}

	/**
	 * Gets the aggregated value of a variable in a time window, using the COUNT,
	 * AVG or SUM algorithm.
	 * 
	 * @param variable  the variable
	 * @param startTime
	 * @param endTime
	 * @param algorithm the aggregation algorithm
	 * @return the aggregated Timeseries Data, or null if there is none
	 */
	public TimeseriesData getDataForVariableAggregated(Variable variable, Timestamp startTime, Timestamp endTime, ScaleAlgorithm algorithm) {

		long now = System.currentTimeMillis();
		Timestamp st = checkSafeTime(startTime, now);
		Timestamp et = checkSafeTime(endTime,  now);

		TimeseriesData data;

		// Only COUNT, AVG and SUM are accepted here. Any other algorithm fails with error code 6,
		// and MIN and MAX are served by the extreme-value methods.
		if (algorithm.equals(ScaleAlgorithm.COUNT) || algorithm.equals(ScaleAlgorithm.AVG) || algorithm.equals(ScaleAlgorithm.SUM)) {

			// If it is a versioned request
			if (VariableUtils.isVersioned(variable)) {

				data = new VersionedTimeseriesFetchCommandImpl(getVersionedTimeseriesDataController(), variable,
						dataLocationPreferences).withTimeRange(st, et).withVersion(derivationSelection, derivationTime)
								.withAggregation(algorithm).getAggregatedData();

			} else {
				data = getTimeseriesDataController().getAggregateData(variable, st, et, algorithm,
						dataLocationPreferences);
			}
		} else { // Algorithm different from sum, avg or count
			String aux_message = "The " + algorithm + " algorithm is not considerated as aggregated, look at the getExtremeData";
			throw new DataAccessException(DataAccessException.DATA_EXCEPTION,
					"Unsupported Time Scaling Algorithm: " + algorithm + " " + aux_message);
		}

		if (data == null) {
			return null;
		}

		try {
			Timestamp stamp = data.getStamp();
			double[] values = data.getDoubleValues();
			// Only the first double of the returned item is kept, and it is rewrapped as
			// NumericDoubleData with the same stamp. A type without double values makes the call
			// log a fatal message and return null.
			double value = values[0];
			return new NumericDoubleData(stamp, value);
		} catch (java.lang.NoSuchMethodException e) {
			LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Gets the data for a number of VARIABLES in the TIME WINDOW specified,
	 * filtered by fundamentals and by the value filters of each variable.
	 * 
	 * @param variables       The List of variables.
	 * @param startTime
	 * @param endTime
	 * @param variableFilters The variableFilters list for corresponding
	 *                        variables.
	 * @param fundamentals    The VariableSet.
	 * @return The timeseries data as an instance of MultiColumnTimeseriesDataSet
	 *         which holds the variablename, timestamp (Long) and value(Object
	 *         respect the data type of the response), also holds the metadata
	 *         (VariableMetadata) and the time scaling properties.
	 * 
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(
			VariableSet variables, Timestamp startTime, Timestamp endTime, VariableValueFilterMap variableFilters,
			VariableSet fundamentals) {

		MultiColumnTimeseriesDataSet result = null;
		// Each variable's set is added in iteration order. The multi-column set is built once,
		// after all variables are added.
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable,
					getDataInTimeWindowFilteredByFundamentalsAndValues(variable, startTime, endTime, fundamentals,
							variableFilters.getValueFilterProperties(variable)));
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Gets the filtered data for list of variables in a time window.
	 * 
	 * @param variables    The variables.
	 * @param startTime
	 * @param endTime
	 * @param fundamentals
	 * @return The filtered MultiColumnTimeseriesDataSet
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowFilteredByFundamentals(VariableSet variables,
			Timestamp startTime, Timestamp endTime, VariableSet fundamentals) {

		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable,
					getDataInTimeWindowFilteredByFundamentals(variable, startTime, endTime, fundamentals));
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Gets the data for a number of VARIABLES with the same timestamps as the
	 * given single data set. The driving data set itself is used for the variable
	 * it belongs to.
	 * 
	 * @param variables      The List of variables.
	 * @param drivingDataSet The TimeseriesDataSet
	 * @return The timeseries data as an instance of MultiColumnTimeseriesDataSet
	 *         which holds the variablename, timestamp (Long) and value(Object
	 *         respect the data type of the response), also holds the defined
	 *         parameters (VariableMetadata) and the time scaling properties. <br/>
	 * <b>Precondition:</b> data set is not null
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataAlignedToTimestamps(VariableSet variables,
			TimeseriesDataSet drivingDataSet) {

		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			// The driving set is reused for its own variable instead of being read again, matched
			// by name. drivingDataSet must not be null, since its name is read for every variable.
			if (drivingDataSet.getVariableName().equals(variable.getVariableName())) {
				timestampGrouping.addTimeseriesData(variable, drivingDataSet);
			} else {
				timestampGrouping.addTimeseriesData(variable, getDataAlignedToTimestamps(variable, drivingDataSet));
			}
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Gets the data for a number of VARIABLES in the TIME WINDOW specified
	 * 
	 * @param variables The List of variables.
	 * @param startTime
	 * @param endTime
	 * @return The timeseries data as an instance of MultiColumnTimeseriesDataSet
	 *         which holds the variablename, timestamp (Long) and value(Object
	 *         respect the data type of the response), also holds the defined
	 *         parameters (VariableMetadata) of the variable.
	 * 
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindow(VariableSet variables, Timestamp startTime,
			Timestamp endTime) {

		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable, getDataInTimeWindow(variable, startTime, endTime));
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Gets the data for a number of VARIABLES in the TIME WINDOW specified
	 * 
	 * @param variables                         The List of variables.
	 * @param startTime
	 * @param endTime
	 * @param searchInterval
	 * @param alignLastDataWithStartTime
	 * @return The timeseries data as an instance of MultiColumnTimeseriesDataSet
	 *         which holds the variablename, timestamp (Long) and value(Object
	 *         respect the data type of the response), also holds the defined
	 *         parameters (VariableMetadata) of the variable.
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(
			VariableSet variables, Timestamp startTime, Timestamp endTime, LoggingTimeInterval searchInterval,
			boolean alignLastDataWithStartTime) {

		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();

		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			TimeseriesDataSet dataSet = getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(variable,
					startTime, endTime, searchInterval);

			// dataSet is never null here, because the called method always builds a set.
			if (alignLastDataWithStartTime && dataSet.size() == 1) {

				Timestamp stamp = dataSet.getTimeSeriesData(0).getStamp();
				if (stamp.before(startTime)) {
					// This changes the Timestamp object inside the data item in place and does not
					// build a new item. So the data set handed to the grouping shows the moved
					// stamp. Only a single-point result is touched, and only when that point lies
					// before startTime, which is the case of the prior-value fallback.
					stamp.setTime(startTime.getTime());
				}
			}
			timestampGrouping.addTimeseriesData(variable, dataSet);
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Gets the data for a number of VARIABLES in the TIME WINDOW specified
	 * 
	 * @param variables                          The List of variables.
	 * @param startTime
	 * @param endTime
	 * @param searchInterval
	 * @param alignLastDataWithStartTime
	 * @param fundamentals                 The Fundamentals List.
	 * @return The timeseries data as an instance of MultiColumnTimeseriesDataSet
	 *         which holds the variablename, timestamp (Long) and value(Object in
	 *         accordance to response), also holds the defined parameters
	 *         (VariableMetadata), and execution parameters (metadata) of the
	 *         variable.
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
			VariableSet variables, Timestamp startTime, Timestamp endTime, LoggingTimeInterval searchInterval,
			boolean alignLastDataWithStartTime, VariableSet fundamentals) {

		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			TimeseriesDataSet dataSet = getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
					variable, startTime, endTime, searchInterval, fundamentals);
			if (alignLastDataWithStartTime && dataSet.size() == 1) {
				Timestamp stamp = dataSet.getTimeSeriesData(0).getStamp();
				if (stamp.before(startTime)) {
					// Same in-place move as in the unfiltered variant: the lone prior value is
					// restamped to startTime so that it lines up with the other columns.
					stamp.setTime(startTime.getTime());
				}
			}
			timestampGrouping.addTimeseriesData(variable, dataSet);
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Gets the timescaled filtered data for list of variables in a time window.
	 * 
	 * @param variables           The variables.
	 * @param startTime
	 * @param endTime
	 * @param timescaleProperties
	 * @param fundamentalFilters  The fundamentals to filter by
	 * @return The filtered MultiColumnTimeseriesDataSet
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervalsFilteredByFundamentals(VariableSet variables,
			Timestamp startTime, Timestamp endTime, TimescalingProperties timescaleProperties,
			VariableSet fundamentalFilters) {

		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable, getDataInFixedIntervalsFilteredByFundamentals(variable,
					startTime, endTime, timescaleProperties, fundamentalFilters));
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Gets the timescaled data for list of variables in a time window.
	 * 
	 * @param variables           The variables.
	 * @param startTime
	 * @param endTime
	 * @param timescaleProperties
	 * @return The timescaled MultiColumnTimeseriesDataSet
	 *
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataInFixedIntervals(VariableSet variables, Timestamp startTime,
			Timestamp endTime, TimescalingProperties timescaleProperties) {
		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();
		Iterator<Variable> variablesIt = variables.iterator();
		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable,
					getDataInFixedIntervals(variable, startTime, endTime, timescaleProperties));
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	/**
	 * Get the data for the given list of variables in a time window, keeping the
	 * values that match the filter of each variable.
	 * 
	 * @param variables             The variables.
	 * @param startTime
	 * @param endTime
	 * @param variableFilters
	 * @return The filtered MultiColumnTimeseriesDataSet
	 * 
	 */
	public MultiColumnTimeseriesDataSet getMultiColumnDataFilteredByValues(VariableSet variables, Timestamp startTime,
			Timestamp endTime, VariableValueFilterMap variableFilters) {

		MultiColumnTimeseriesDataSet result = null;
		TimestampGrouping timestampGrouping = new TimestampGrouping();

		Iterator<Variable> variablesIt = variables.iterator();

		while (variablesIt.hasNext()) {
			Variable variable = variablesIt.next();
			timestampGrouping.addTimeseriesData(variable, getDataInTimeWindowFilteredByValues(variable, startTime,
					endTime, variableFilters.getValueFilterProperties(variable)));
		}
		result = timestampGrouping.getMultiColumnTimeseriesDataSet();
		return result;
	}

	public double getJVMHeapSizeEstimationForDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime,
			VariableSet fundamentals, TimescalingProperties timescaleProperties) {
		return getTimeseriesDataController().getDataSetSizeEstimation(variable, startTime, endTime, fundamentals,
				timescaleProperties, 0, dataLocationPreferences);
	}

	public int getMaxVectornumericElementCountInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime) {

		int result = 0;
		result = getTimeseriesDataController().getVectorNumericSize(variable, startTime, endTime,
				dataLocationPreferences);
		return result;
	}

	public void setDataLocationPreferences(DataLocationPreferences dataLocationPreferences) {
		this.dataLocationPreferences = dataLocationPreferences;
	}

	public DataLocationPreferences getDataLocationPreferences() {
		return dataLocationPreferences;
	}

	@Override
	public void setDerivationTime(Timestamp time) {
		// This sets the inherited derivation time that the versioned fetch commands read.
		this.derivationTime = time;
	}

	/**
	 * A null data set is left as null. Otherwise the filter and its numeric values are recorded in
	 * the result.
	 */
	private void setTimeseriesMetaData(Variable variable, FilterValue filter, Double[] values, TimeseriesDataSet data) {

		if (data != null) {

			setTimeseriesVariable(variable, data);
			((TimeseriesDataSetImpl) data).setValueFiltered(filter, values);
		}
	}

	/**
	 * data must be a non-null TimeseriesDataSetImpl. Both the name and the variable object are
	 * set.
	 */
	private void setTimeseriesVariable(Variable variable, TimeseriesDataSet data) {

		((TimeseriesDataSetImpl) data).setVariableName(variable.getVariableName());
		((TimeseriesDataSetImpl) data).setVariable(variable);
	}

	/**
	 * Makes sure that the timestamp passed is not later than one minute before
	 * now.
	 * 
	 * @param stamp the timestamp to check for safety!
	 * @return the timestamp itself or a safe time if the original timestamp is after
	 *         this
	 */
	private static Timestamp checkSafeTime(Timestamp stamp, long now) {
		// The safe stamp is one minute before now: 1000 * 60 = 60000 ms. Example: with now at
		// 10:00:00, a stamp of 09:59:30 becomes 09:59:00, while 09:58:00 is returned unchanged.
		// When both ends of a range are later than the safe stamp, both collapse to the same
		// instant and the range is empty.
		Timestamp safeStamp = new Timestamp(now - 1000 * 60);

		// If the timestamp is after the safeStamp, then return the safestamp
		if (stamp.after(safeStamp)) {
			return safeStamp;
		}
		// Else return the original timestamp!
		return stamp;
	}

	/**
	 * Copies the variables creating a new list.
	 * 
	 * @param variables
	 * @return the copied variables
	 */
	private VariableSet copyVariables(VariableSet variables) {

		// This copy is shallow: a new set holding the same Variable objects.
		VariableSetImpl variablesCopied = new VariableSetImpl();

		Iterator<Variable> varIt = variables.iterator();

		while (varIt.hasNext()) {
			variablesCopied.addVariable(varIt.next());
		}
		return variablesCopied;
	}

	/**
	 * Sets null average, minimum and maximum values in the statistics result for
	 * virtual variables and for variables with corrections when not reading RAW
	 * data.
	 * 
	 * @param variables is the Variable collection
	 * @param data is the VariableStatisticsSet
	 * @return the values
	 */
	private VariableStatisticsSet setNullValuesForStatisticsDerivations(VariableSet variables,
			VariableStatisticsSet data) {

		if (data != null) {
			// The result holds only the variables of the passed set, in its iteration order, and
			// skips those with no statistics. Virtual variables appear under their own names, not
			// their driving names. A null data input yields null.
			VariableStatisticsSetImpl stats = new VariableStatisticsSetImpl();
			for (Variable var : variables) {
				VariableStatisticsImpl stat = null;
				if (var.isVirtual()) {
					// A virtual variable takes the statistics of its driving variable, and the
					// object is renamed to the virtual name. The object comes from data and is
					// changed there, not copied. Average, minimum and maximum are cleared, so only
					// the other statistics are reported.
					stat = (VariableStatisticsImpl) data.getVariableStatistics(var.getDrivingVariable());
					if (stat != null) {
						stat.setAvgValue(null);
						stat.setMinValue(null);
						stat.setMaxValue(null);
						stat.setVariableName(var.getVariableName());
					}

					LOGGER.warn(var.getVariableName() + " is virtual, statistics are limited.");
				} else if (var.hasDerivationContext() && !derivationSelection.equals(DerivationSelection.RAW)) {

					// When derived values may be requested (any selection other than RAW), the
					// stored statistics describe raw values. So average, minimum and maximum are
					// cleared on the object from data.
					stat = (VariableStatisticsImpl) data.getVariableStatistics(var.getVariableName());
					if (stat != null) {
						stat.setAvgValue(null);
						stat.setMinValue(null);
						stat.setMaxValue(null);
					}
					LOGGER.warn(var.getVariableName()
							+ " may have corrections, statistics are limited. Choose RAW in Correction Selection to see raw statistics.");
				} else {
					stat = (VariableStatisticsImpl) data.getVariableStatistics(var.getVariableName());
				}

				if (stat != null) {
					stats.addVariableStatistics(stat);
				}
			}
			return stats;

		}
		return null;
	}

	/**
	 * The controller is looked up on every call and is not cached in a field.
	 */
	private ClientTimeseriesDataController getTimeseriesDataController() {
		return ServiceLocator.getService(ClientTimeseriesDataController.class);
	}

	private ClientVersionedTimeseriesDataController getVersionedTimeseriesDataController() {
		return ServiceLocator.getService(ClientVersionedTimeseriesDataController.class);
	}
}
