package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.annotations.EndTimeWindow;
import cern.accdm.timeseries.access.domain.annotations.StartTimeWindow;
import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.spec.QueryInformationFactory;
import cern.accdm.timeseries.access.service.spec.TimeseriesSpecification;
import cern.accsoft.logging.core.rmi.BusinessService;

import java.sql.Timestamp;
import java.util.List;

/**
 * Business interface for executing timeseries data queries.
 */
public interface ClientTimeseriesDataController extends BusinessService
{
    /**
     * Executes a timeseries data query based on the given specification.
     * @param spec A TimeseriesSpecification containing the parameters for the query.
     * @param queryInformation Information about the query.
     * @return A TimeseriesDataSet with the query result.
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getDataSetForSpec(TimeseriesSpecification spec, QueryInformationFactory.TimeseriesQueryInformation queryInformation)
                    throws DataAccessException;     
    
    /**
     * Executes a data query on a single variable retrieving a TimeseriesDataSet.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @return A TimeseriesDataSet containing the values of a variable returned by the query.
     * @throws DataAccessException thrown if an error occured during the API call
     */
    TimeseriesDataSet getDataSet(Variable variable, @StartTimeWindow  Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, DataLocationPreferences dataLocationPrefs) throws DataAccessException;

    /**
     * Computes variable statistics for a list of variables in a given time window.
     * @param variables The list of variables
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param dataLocationPrefs the preferences object
     * @return A VariableStatisticsSet containing the statistics requested
     * @throws DataAccessException  thrown if an error occured during the API call
     */
    VariableStatisticsSet getVariableStats(VariableSet variables, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Computes variable statistics for a list of variables in a given time window, filtered by some
     * conditions on additional variables. The filter only applies to variables with cardinality 1.
     * @param variables The list of variables of interest
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param dataLocationPrefs the preferences object
     * @param filterVariables the list of filtering variables
     * @return A VariableStatisticsSet containing the statistics requested
     * @throws DataAccessException  thrown if an error occured during the API call
     */    
    VariableStatisticsSet getFilteredVariableStats(VariableSet variables, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow  Timestamp endTimestamp, VariableSet filterVariables, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Executes data retrieval for a single variable with conditions on some additional variables.
     * The filter only applies to variables with cardinality 1.
     * @param variable The variable of interest
     * @param startTimestamp The start time of the time window (inclusive)
     * @param endTimestamp the end time of the time window (exclusive)
     * @param filterVariables the additional list of filtering metadata
     * @return A TimeseriesDataSet containing the values of the variable returned by the query.
     * @throws DataAccessException  thrown if an error occured during the API call
     */
    TimeseriesDataSet getDataSet(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, 
            VariableSet filterVariables, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /** 
     * Retrieves data values for a single variable in a given time window, downsampled
     * by a given max size and scaling algorithm.
     * @param variable The variable of interest
     * @param startTimestamp The start time window
     * @param endTimestamp The end time window
     * @param scalingProperties The data structure with
     * the algorithm and the settings to be used for downsampling, i.e. days, divisions.
     * @param dataLocationPrefs  the preferences object
     * @return A TimeseriesDataSet containing the values of a variable returned by the query.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getTimeScaledDataSet(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, TimescalingProperties scalingProperties, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves aggregated statistical values for a single variable.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param algorithm The scaling algorithm (@see ScaleAlgorithm)
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesData value containing aggregated statistics requested
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    TimeseriesData getAggregateData(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, 
            ScaleAlgorithm algorithm, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves minimum and maximum values for a single variable in a given time window.
     * @param variable The variable
     * @param startTimestamp The The start time
     * @param endTimestamp The end time
     * @param algorithm which algorithm to use for scaling
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesData value containing aggregated statistics requested
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    TimeseriesData getExtremeData(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, 
            ScaleAlgorithm algorithm, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the vector size value for a single variable in a given time window.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param dataLocationPrefs the preferences object
     * @return The vector size value
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    int getVectorNumericSize(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the data values for a fundamental variable, based on the variable name.
     * @param name The variable name
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values of the fundamental variable returned by the query.
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getFundamentalDataByName(String name, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves a dataset which is built using heavy DB query.
     */ 
    @Deprecated
    TimeseriesDataSet getLongQuery() throws DataAccessException;

    /**
     * Retrieves the data sample for a single variable up to an end timestamp and after a start timestamp
     * for a given window with start- and end-date.
     * @param variable The variable
     * @param startTime The start time
     * @param endTime The end time
     * @param dataLocationPrefs the preferences object
     * @return The data value requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesData getLastData(Variable variable, @StartTimeWindow Timestamp startTime, @EndTimeWindow Timestamp endTime, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the data sample for a single variable before the start timestamp until the end timestamp 
     * for a given window with start- and end-date.
     * @param variable The variable
     * @param startTimestamp The start time (reference)
     * @param endTimestamp The end time
     * @param dataLocationPrefs the preferences object
     * @return The data value requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesData getNextData(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the data value for a single variable filtered by additional conditions on variables.
     * The filter only applies to variables with cardinality 1. and the provided timestamp.
     * @param variable The variable
     * @param startTime the start timestamp
     * @param endTime the end timestamp
     * @param filterVariables the filter list 
     * @param dataLocationPrefs the preferences object
     * @return The value of the variable at the reference timestamp taking into account the filter conditions 
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesData getLastData(Variable variable, @StartTimeWindow Timestamp startTime, @EndTimeWindow Timestamp endTime, 
            VariableSet filterVariables, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the next data value for a single variable filtered by additional conditions on variables.
     * The filter only applies to variables with cardinality 1. and the provided timestamp.
     * @param variable The variable
     * @param startTime the start timestamp
     * @param endTime the end timestamp
     * @param dataLocationPrefs the preferences object
     * @param filterVariables the filter list
     * @return The next value of the variable at the startTime taking into account the filter conditions 
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesData getNextData(Variable variable, @StartTimeWindow Timestamp startTime, @EndTimeWindow Timestamp endTime,VariableSet filterVariables, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves numeric data values for a vector numeric variable taking into
     * account an array of indexes provided.
     * @param variable The vector numeric variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param indexes The array of indexes
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested or null if none
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getVectorNumericDataIndexFiltered(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, 
            int[] indexes, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the data for a single variable filtered by a value.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param filterValue The filtering option, i.e details the compare operator to be used, e.g. < 
     * @param values The array of values
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getNumericDataValueFiltered(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, 
            FilterValue filterValue, Double[] values, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /** 
     * Retrieves data values for a single string variable, filtered by some condition.
     * @param variable The single string variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param filterValue The filtering option, i.e. the compare operator to be used, e.g. "<"
     * @param values The array of values to filter on
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getStringDataValueFiltered(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, FilterValue filterValue, String[] values, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /** Retrieves the data for a vector numeric variable filtered by a value.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param filterValue The filtering option, i.e details the compare operator to be used, e.g. < 
     * @param elementsSelection ALL the values must satisfy the condition, ANY value satisfies the condition
     * @param values The array of values
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getVectorNumericDataValueFiltered(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp,
            FilterValue filterValue, VectorElementsFilterSelection elementsSelection, Double[] values, DataLocationPreferences dataLocationPrefs) 
        throws DataAccessException;
       
    /**    
     * Executes data retrieval for a vector numeric variable with a filtering condition
     * on its elements.
     * @param variable The vector variable
     * @param startTimestamp The start time
     * @param endTimestamp the end time
     * @param filterValue The filtering option, i.e details the compare operator to be used, e.g. <  
     * @param values The array of values to use for the filtering
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getVectorNumericElementsValueFiltered(Variable variable, @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, 
        FilterValue filterValue, Double[] values, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the timestamps when a given field element changes its value.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param fieldKey The key of the element to be followed
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getVectorNumericTimestamps(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, int fieldKey, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
        
    /**
     * Executes data retrieval for a single variable to provide a histogram distribution.
     *  
     * @param variable The variable of interest
     * @param startTimestamp The start time of the time window
     * @param endTimestamp The end time of the time window
     * @param bins the number of bins
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested.
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getDataDistribution(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, int bins, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
   
    /**
     * Executes data retrieval for a single variable filtered by a List of timestamps.
     * @param variable The variable
     * @param timestamps The list of timestamps to be used in the filter
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getDataSetFilteredByTimestamps(Variable variable, List<Timestamp> timestamps, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves the estimation of the size to be downloaded or plotted.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param filters additional list of filtering variables
     * @param scalingProperties The scaling properties, including the number of divisions
     * @param maxBytesSize Check for the maximum size allowed to the user
     * @param dataLocationPrefs the preferences object
     * @return an estimate of the size of the data set
     */
    double getDataSetSizeEstimation(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, VariableSet filters, TimescalingProperties scalingProperties, int maxBytesSize, 
            DataLocationPreferences dataLocationPrefs) throws DataAccessException;

    /**
     * Checks the number of records per day of data retrieven from the DB for a Variable object
     * and the corresponding value of the data source.
     * @param variable The Variable object
     * @param ts The TimeseriesDataSet object
     * @param datasource the data source of data to be retrived
     * @throws DataAccessException thrown if the data requested cannot be provided
     */
    void checkMaxRecsDay(Variable variable, TimeseriesDataSet ts, DatasourceIdentifier datasource) throws DataAccessException;
    
    /**
     * Retrieves data from a numeric value, filtered by a numeric value of FundamentalVariables.
     * @param variable The variable
     * @param startTimestamp The start time of the time window
     * @param endTimestamp The end time of the time window
     * @param VariablesFilter The list of filter variables
     * @param filterValue The value to filter on
     * @param values The array of values to be filtered on
     * @param dataLocationPrefs the preferences object
     * @return A TimeseriesDataSet containing the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getNumericDataFilteredByFundamentalsAndValue(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, VariableSet VariablesFilter, 
            FilterValue filterValue, Double[] values, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Retrieves vector numeric data values for a vector numeric variable,
     * filtered by a list of numeric fundamentals.
     * @param variable The vector variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param variablesFilter The filtering fundamentals
     * @param filterValue The filter value
     * @param elementsSelection ALL the values must satisfy the condition, ANY value satisfies the condition
     * @param values The array of values to be used for filtering
     * @param dataLocationPrefs the preferences object
     * @return A table with the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getVectorNumericDataFilteredByFundamentalsAndValue(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, VariableSet variablesFilter,
            FilterValue filterValue, VectorElementsFilterSelection elementsSelection, Double[] values, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
    
    /**
     * Selects data of a vector numeric variable filtered by numeric and fundamental values.
     * @param variableName The vector variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param fundamentals The filtering fundamentals
     * @param filterValue The filter for the element
     * @param values The array of values to be used for filtering
     * @param dataLocationPrefs the preferences object
     * @return A table with the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */       
    TimeseriesDataSet getVectorNumericElementsFilteredByFundamentalsAndValue(Variable variableName, 
            @StartTimeWindow Timestamp startTimestamp, @EndTimeWindow Timestamp endTimestamp, VariableSet fundamentals,
            FilterValue filterValue, Double[] values, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
        
    /**
     * Retrieves string data, filtered by a numeric value of fundamental variables.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param variablesFilter The fundamentals
     * @param filterValue The filter value
     * @param values The array of values to be used for filtering
     * @param dataLocationPrefs the preferences object
     * @return A table with the values requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getStringDataFilteredByFundamentalsAndValue(Variable variable, @StartTimeWindow Timestamp startTimestamp, 
            @EndTimeWindow Timestamp endTimestamp, VariableSet variablesFilter, FilterValue filterValue, String[] values, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
  
    /* -------------------------------- FUNDAMENTAL OBJECTS --------------------------------- */
    /**
     * Provides fundamental statistics for a specific period of time.
     * @param startTimestamp The start time of the time window
     * @param endTimestamp The end time of the time window
     * @param fundamental The fundamental property
     * @param dataLocationPrefs the preferences object
     * @return A table containing the summary requested
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    FundamentalVariableStatisticsSet getFundamentalSummary(
    		String fundamental, Timestamp startTimestamp, Timestamp endTimestamp, DataLocationPreferences dataLocationPrefs) throws DataAccessException;

    /**
     * Retrieves the data of a variable in the given time window, aligned to a reference timestamp.
     * @param variable The variable
     * @param startTimestamp The start time
     * @param endTimestamp the end time
     * @param alignedTimestamp The timestamp to be aligned
     * @param referenceTimestamp A reference record timestamp, ie. a full data record
     * @param dataLocationPrefs the preferences object
     * @return A table with the specific values
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    TimeseriesDataSet getDataSetAlignedToTimestamp(Variable variable, Timestamp startTimestamp, 
            Timestamp endTimestamp, Timestamp alignedTimestamp, Timestamp referenceTimestamp, DataLocationPreferences dataLocationPrefs) throws DataAccessException;
   
}
