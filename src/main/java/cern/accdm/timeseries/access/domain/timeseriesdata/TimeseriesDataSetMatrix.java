package cern.accdm.timeseries.access.domain.timeseriesdata;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A matrix of time series data sets.
 */
public interface TimeseriesDataSetMatrix extends Iterable<TimeseriesDataSet>, Serializable {

    /**
     * @return the timeSeriesDataSet for this variableName or null if it does not exist.
     * @param variableName the timeSeries identifier
     */
    TimeseriesDataSet getTimeSeriesDataSet(String variableName);

    /**
     * Add a timeSeries dataSet to the matrix.
     * 
     * @param timeSeriesDataSet The timeSeriesDataSet to be added.
     * @throws DataAccessException If there is already such a variable added
     */
    void addTimeseriesDataSet(TimeseriesDataSet timeSeriesDataSet) throws DataAccessException;

    /**
     * @return the number of variables added to this matrix.
     */
    int getVariablesCount();

    /**
     * @return the unique variable name array
     */
    String[] getVariablesName();

    /**
     * Update the timestamps in all the variables to be all distinct like in union operation
     */
    void updateTimestamps();

    /**
     * @return the minimum timestamp from all the variables from this matrix.
     */
    Timestamp getMinTimestamp();

    /**
     * @return the maximum timestamp from all the variables from this matrix
     */
    Timestamp getMaxTimestamp();

    /**
     * @return all the distinct time stamps from the matrix
     */
    List<Timestamp> getDistinctTimestamps();

    /**
     * Returns the timeseries data for all variables at this timestamp or null if non existing.
     * 
     * @param tstamp
     * @return the timeseries data for all variables in the order of their definition in the variables definitions array.
     */
    List<TimeseriesData> getTimeseriesDataOrderedByVariableName(Timestamp tstamp);

    /**
     * Returns the timeseries data for all variables at this timestamp or the previous one if non existing at this particular stamp.
     * If this timestamp is before the min timestamp, will return null for the data of that variable.
     * 
     * @param tstamp
     * @return the timeseries data for all variables in the order of their definition in the variables definitions array.
     */
    List<TimeseriesData> getTimeseriesDataOrLastOrderedByVariableName(Timestamp tstamp);
    
    /**
     * Returns the timeseries data for the specified variableName and its timestamp.
     * 
     * @return the timeseriesData for the variableName at this tstamp or null if such a timestamp doesn't exist
     * @param variableName the variable name for which the timeseries data will be returned
     * @param tstamp the timestamp at which the timeseries data will be returned
     */
    TimeseriesData getTimeseriesData(String variableName, Timestamp tstamp);

    /**
     * Returns the timeseries data for the specified variableName and its timestamp or the previous one if non existing at this
     * particular timestamp.
     * If this timestamp is before the min timestamp, will return null.
     * 
     * @return the timeseriesData for the variableName at this tstamp or null if such a timestamp doesn't exist
     * @param variableName the variable name for which the timeseries data will be returned
     * @param tstamp the timestamp at which the timeseries data will be returned
     */
    TimeseriesData getTimeseriesDataOrLast(String variableName, Timestamp tstamp);

    /**
     * Align the data set for the first variableName to the second one
     * 
     * @param variableNameWithDataToBeAligned
     * @param variableNameTimeStamped
     * @return a new time series data set containing the timeseries data of the first variable name aligned with the timestamps of the second
     *         variable name
     */
    TimeseriesDataSet getTimeseriesDataAligned(String variableNameWithDataToBeAligned, String variableNameTimeStamped);

    /**
     * @return the TimeseriesData from an absolute position on the matrix
     * @param rowpos Row index
     * @param colpos Column index
     */
    TimeseriesData getTimeSeriesDataAbsolute(int rowpos, int colpos);

    /**
     * @return the TimeseriesData value from a relative position coordinate on the matrix
     * @param rowpos relative row position
     * @param colpos relative column position
     */
    TimeseriesData getTimeSeriesDataRelative(int rowpos, int colpos);

    /**
     * @param variableName The variable name.
     * @return the variable for the name from this matrix or <tt>null</tt> if this variable name is absent.
     */
    Variable getVariable(String variableName);

    /**
     * @param variableName The variable name.
     * @return <tt>true</tt> if this matrix contains the variable name.
     */
    boolean containsVariableName(String variableName);
}
