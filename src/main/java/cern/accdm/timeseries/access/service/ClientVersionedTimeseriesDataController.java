package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

import java.sql.Timestamp;
import java.util.List;

/**
 * Client side controller for Versioned timeseries data.
 */
public interface ClientVersionedTimeseriesDataController extends BusinessService {

    /**
     * Get a TimeseriesDataSet for the specified time range.
     * 
     * @param variable The variable to retrieve the data for.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param locationPreferences The preference for which location type (analytics/measurements)
     * @return An TimeseriesDataSet object containing the data for the specified time range.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getDataSet(Variable variable, Timestamp startTime, Timestamp endTime,
                                 DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get a TimeseriesDataSet for the specified time range.
     * 
     * @param variable The variable to retrieve the data for.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param locationPreferences The preference for which location type (analytics/measurements)
     * @return An TimeseriesDataSet object containing the data for the specified time range.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getDataSet(Variable variable, Timestamp startTime, Timestamp endTime, Timestamp versionTime,
                                 DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get a filtered set of timeseries data. This command will return only the timeseries data samples at the
     * specified timestamps.
     * 
     * @param variable The variable to retrieve.
     * @param timestamps A list of timestamps to reference the data samples to be returned.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getDataSetFiltered(Variable variable, List<Timestamp> timestamps,
                                         DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get a filtered set of timeseries data. This command will return all the timeseries data samples in the specified
     * time range that are also listed in the VariableSet irregularSamplingSet parameter.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param irregularSamplingSet The list of irregular sampling variables to filter out the result. Leave it as null
     *            to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getDataSetFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                         VariableSet irregularSamplingSet, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a filtered set of timeseries data. This command will return all the timeseries data samples in the specified
     * time range that are also listed in the VariableSet irregularSamplingSet parameter.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param irregularSamplingSet The list of irregular sampling variables to filter out the result. Leave it as null
     *            to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getDataSetFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                         Timestamp versionTime, VariableSet irregularSamplingSet,
                                         DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get a filtered set of timeseries data, with a data point for each of the given timestamps.
     * 
     * @param variable The variable to retrieve the dataset for.
     * @param startTime The start time of the dataset to analyse.
     * @param timestamps Indicates the timestamps at which a data point has to be computed
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getDataSetFiltered(Variable variable, Timestamp startTime, List<Timestamp> timestamps,
                                         DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get all the timeseries data, aggregated and scaled using the specified algorithm.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param scaleAlgorithm The algorithm for the aggregation and scaling.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The aggregated data value sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getAggregatedData(Variable variable, Timestamp startTime, Timestamp endTime,
                                     ScaleAlgorithm scaleAlgorithm, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get all the timeseries data, aggregated and scaled using the specified algorithm.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param scaleAlgorithm The algorithm for the aggregation and scaling.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The aggregated data value sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getAggregatedData(Variable variable, Timestamp startTime, Timestamp endTime, Timestamp versionTime,
                                     ScaleAlgorithm scaleAlgorithm, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get all the MIN_MAX timeseries data, aggregated and scaled using the specified algorithm.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param scaleAlgorithm The algorithm for the aggregation and scaling.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The aggregated data value sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getExtremeData(Variable variable, Timestamp startTime, Timestamp endTime,
                                  ScaleAlgorithm scaleAlgorithm, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get all the MIN_MAX timeseries data, aggregated and scaled using the specified algorithm.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param scaleAlgorithm The algorithm for the aggregation and scaling.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The aggregated data value sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getExtremeData(Variable variable, Timestamp startTime, Timestamp endTime, Timestamp versionTime,
                                  ScaleAlgorithm scaleAlgorithm, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get the data sample right after the specified start timestamp.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getNextData(Variable variable, Timestamp startTime, Timestamp endTime,
                               DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get the data sample right after the specified start timestamp, with an optional filter (irregular sampling set).
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param irregularSamplingSet The list of irregular sampling variables to filter out the result. Leave it as null
     *            to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getNextData(Variable variable, Timestamp startTime, Timestamp endTime,
                               VariableSet irregularSamplingSet, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get the data sample right after the specified start timestamp.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getNextData(Variable variable, Timestamp startTime, Timestamp endTime, Timestamp versionTime,
                               DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get the data sample right after the specified start timestamp, with an optional filter (irregular sampling set).
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param irregularSamplingSet The list of irregular sampling variables to filter out the result. Leave it as null
     *            to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getNextData(Variable variable, Timestamp startTime, Timestamp endTime, Timestamp versionTime,
                               VariableSet irregularSamplingSet, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get the data sample right before the specified end timestamp.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getLastData(Variable variable, Timestamp startTime, Timestamp endTime,
                               DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get the data sample right before the specified end timestamp, with an optional filter (irregular sampling set).
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param irregularSamplingSet The list of irregular sampling variables to filter out the result. Leave it as null
     *            to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getLastData(Variable variable, Timestamp startTime, Timestamp endTime,
                               VariableSet irregularSamplingSet, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get the data sample right before the specified end timestamp.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getLastData(Variable variable, Timestamp startTime, Timestamp endTime, Timestamp versionTime,
                               DataLocationPreferences locationPreferences) throws DataAccessException;

    /**
     * Get the data sample right before the specified end timestamp, with an optional filter (irregular sampling set).
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param irregularSamplingSet The list of irregular sampling variables to filter out the result. Leave it as null
     *            to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return The data sample in the specified time range, examining only the timestamp of that sample.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesData getLastData(Variable variable, Timestamp startTime, Timestamp endTime, Timestamp versionTime,
                               VariableSet irregularSamplingSet, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC_VECTOR timeseries data. For each sample in the specified time range, only the values
     * of the elements specified in the filter's structure are included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param indexes The structure of the subset of elements to be returned. It's an array of integers.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the specified indexes of the vector.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getVectorNumericDataIndexFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                        int[] indexes, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC_VECTOR timeseries data. For each sample in the specified time range, only the values
     * of the elements specified in the filter's structure are included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param indexes The structure of the subset of elements to be returned. It's an array of integers.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the specified indexes of the vector.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getVectorNumericDataIndexFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                        Timestamp versionTime, int[] indexes,
                                                        DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC_VECTOR timeseries data. Only the values of the vector elements that fulfill the
     * specified filter criteria are included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param filterValue The selection of the filter value
     * @param elementsSelection The element selection for the filter
     * @param values The values used by the filter. It's an array of doubles.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values that fulfill the filter criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getVectorNumericDataValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                        FilterValue filterValue,
                                                        VectorElementsFilterSelection elementsSelection, Double[] values,
                                                        DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC_VECTOR timeseries data. Only the values of the vector elements that fulfill the
     * specified filter criteria are included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param filterValue The selection of the filter value
     * @param elementsSelection The element selection for the filter
     * @param values The values used by the filter. It's an array of doubles.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values that fulfill the filter criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getVectorNumericDataValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                        Timestamp versionTime, FilterValue filterValue,
                                                        VectorElementsFilterSelection elementsSelection, Double[] values,
                                                        DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC timeseries data. Only the values that fulfill the specified filter criteria are
     * included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param filterValue The selection of the filter value
     * @param values The values used by the filter. It's an array of doubles.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values that fulfill the filter criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getNumericDataValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                  FilterValue filterValue, Double[] values,
                                                  DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC timeseries data. Only the values that fulfill the specified filter criteria are
     * included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param filterValue The selection of the filter value
     * @param values The values used by the filter. It's an array of doubles.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values that fulfill the filter criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getNumericDataValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                  Timestamp versionTime, FilterValue filterValue, Double[] values,
                                                  DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC_VECTOR timeseries data. Only the values of the vector that fulfill the specified
     * filter criteria are included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param filterValue The selection of the filter value
     * @param values The values used by the filter. It's an array of doubles.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values of the vector that fulfill the filter
     *         criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getVectorNumericElementsValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                            FilterValue filterValue, Double[] values,
                                                            DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the NUMERIC_VECTOR timeseries data. Only the values of the vector that fulfill the specified
     * filter criteria are included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param filterValue The selection of the filter value
     * @param values The values used by the filter. It's an array of doubles.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values of the vector that fulfill the filter
     *         criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getVectorNumericElementsValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                            Timestamp versionTime, FilterValue filterValue,
                                                            Double[] values,
                                                            DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the STRING timeseries data. Only the values that fulfill the specified filter criteria are
     * included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param filterValue The selection of the filter value
     * @param stringValues The values used by the filter. It's an array of strings.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values that fulfill the filter criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getStringDataValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                 FilterValue filterValue, String[] stringValues,
                                                 DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Get a subset of the STRING timeseries data. Only the values that fulfill the specified filter criteria are
     * included in the result.
     * 
     * @param variable The variable to retrieve.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param filterValue The selection of the filter value
     * @param stringValues The values used by the filter. It's an array of strings.
     * @param locationPreferences The preferred location type (analytics/measurements) to search the data.
     * @return A filtered set of timeseries data, containing only the values that fulfill the filter criteria.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    TimeseriesDataSet getStringDataValueFiltered(Variable variable, Timestamp startTime, Timestamp endTime,
                                                 Timestamp versionTime, FilterValue filterValue, String[] stringValues,
                                                 DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Compute the statistics of the specified set of variables over the specified time range.
     * 
     * @param variables The set of variables for which to compute statistics.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param locationPreferences The preferred location type (analytics/measurements) in which to search the data.
     * @return A set of the statistics result.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp startTime, Timestamp endTime,
                                                DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Compute the statistics of the specified set of variables over the specified time range.
     * 
     * @param variables The set of variables for which to compute statistics.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param locationPreferences The preferred location type (analytics/measurements) in which to search the data.
     * @return A set of the statistics result.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp startTime, Timestamp endTime,
                                                Timestamp versionTime, DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Compute the statistics of the specified set of variables over the specified time range, with a filter.
     * 
     * @param variables The set of variables for which to compute statistics.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param irregularSamplingSet A set of variables, each of which has to satisfy the time range filter. Leave it as
     *            null to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) in which to search the data.
     * @return A set of the statistics result.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp startTime, Timestamp endTime,
                                                VariableSet irregularSamplingSet,
                                                DataLocationPreferences locationPreferences)
            throws DataAccessException;

    /**
     * Compute the statistics of the specified set of variables over the specified time range, with a filter.
     * 
     * @param variables The set of variables for which to compute statistics.
     * @param startTime The start of the time range to query.
     * @param endTime The end of the time range to query.
     * @param versionTime The update time of the data.
     * @param irregularSamplingSet A set of variables, each of which has to satisfy the time range filter. Leave it as
     *            null to not apply any filter.
     * @param locationPreferences The preferred location type (analytics/measurements) in which to search the data.
     * @return A set of the statistics result.
     * @throws DataAccessException thrown DataAccessException is thrown in case of any error while retrieving the
     *             result.
     */
    VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp startTime, Timestamp endTime,
                                                Timestamp versionTime, VariableSet irregularSamplingSet,
                                                DataLocationPreferences locationPreferences)
            throws DataAccessException;

}
