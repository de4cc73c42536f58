package cern.accdm.timeseries.access.domain.timeseriesdata;

import java.sql.Timestamp;

/**
 * A collection of all the fundamental variable statistics for one or more variables.
 */
public interface FundamentalVariableStatisticsSet {

    /**
     * @param index of the entry
     * @return FundamentalVariableStatistics with this index
     */
    FundamentalVariableStatistics getFundamentalStatistics(int index);

    /**
     * Adds a fundamentalVariableStatistics.
     * 
     * @param fundamentalVariableStatistics the fundamentalVariableStatistics to be added
     */
    void addFundamentalVariableStatistics(FundamentalVariableStatistics fundamentalVariableStatistics);

    /**
     * Removes a fundamentalVariableStatistics.
     * 
     * @param fundamentalVariableStatistics the fundamentalVariableStatistics to be removed
     */
    void removeFundamentalVariableStatistics(FundamentalVariableStatistics fundamentalVariableStatistics);

    /**
     * @return the size of this stats sets
     */
    int size();

    /**
     * @return the total minimum time stamp of data which are represented on this set.
     */
    Timestamp getMinStamp();

    /**
     * @return the total maximum time stamp of data which are represented on this set.
     */
    Timestamp getMaxStamp();

    /**
     * Appends a fundamentalVariableStatistics set to the current set
     * 
     * @param fundamentalVariableStatisticsSet the set to be added
     */
    void append(FundamentalVariableStatisticsSet fundamentalVariableStatisticsSet);
}
