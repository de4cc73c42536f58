package cern.accdm.timeseries.access.domain.timeseriesdata;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.TimeseriesDataSetMetaData;
import cern.accdm.timeseries.access.domain.metadata.Variable;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A set of timeSeries Data.
 * <p>
 * Most of the contained methods are a replica of the original methods from the Collection interface.
 */
public interface TimeseriesDataSet extends Collection<TimeseriesData>, Serializable {

    /**
     * @return get the tsData at an index
     * @param index of the entry as per the order by statement clause
     */
    TimeseriesData getTimeSeriesData(int index);

    /**
     * @return the variableName of this TimeseriesDataSet The variableName is the Set identifier.
     */
    String getVariableName();

    /**
     * @return Returns the variable data type
     */
    VariableDataType getVariableDataType();

    /**
     * Adds a timeSeriesData.
     * 
     * @param timeseriesData the timeseriesData to be added
     */
    void addTimeSeriesData(TimeseriesData timeseriesData);

    /*
     * Methods imported from Collection.
     */
    @Override
    Iterator<TimeseriesData> iterator();

    /**
     * Collection has no listIterator, so this is not an override. It allows walking backwards and
     * by position, in the same order as getTimeSeriesData(int).
     */
    ListIterator<TimeseriesData> listIterator();

    @Override
    int size();

    /**
     * @return the maximum time stamp of the timeseries data which are represented on this set
     */
    Timestamp getMaxStamp();

    /**
     * @return the minimum time stamp of the timeseries data which are represented on this set
     */
    Timestamp getMinStamp();

    /**
     * Returns the timeseries data at the given time stamp or the last one if such timeseries data doesn't exist.
     * 
     * @param fixedTStamp
     * @return the timeseriesData at the given time stamp
     */
    TimeseriesData getTimeseriesDataOrLast(Timestamp fixedTStamp);

    /**
     * Prints the timeseries data set according with the loggingTimeZone.
     * 
     * @param loggingTimeZone the time zone
     */
    void print(LoggingTimeZone loggingTimeZone);

    /**
     * @param cTimeSet the same time set whose elements will be appended to this set
     */
    public void append(TimeseriesDataSet cTimeSet);

    /**
     * Returns the meta data information of the computed/aggregated {@link TimeseriesData}.
     * 
     * @return a string containing information about how this {@link TimeseriesData} was calculated; can be <tt>null</tt> if there is no
     *         meta information about this {@link TimeseriesData}
     */
    String getMetaDataInfo(LoggingTimeZone loggingTimeZone);

    /**
     * @return the timeseriesData at the given time stamp
     * @param fixedTStamp
     */
    TimeseriesData getTimeseriesData(Timestamp fixedTStamp);

    /**
     * @return TimeseriesDataSetMetaData to which this instance is associated
     */
    TimeseriesDataSetMetaData getMetaData();
    
    /**
     * The variable and unit belong to the set; individual TimeseriesData entries carry no
     * variable.
     */
    public Variable getVariable();
    
    public String getUnit();
}
