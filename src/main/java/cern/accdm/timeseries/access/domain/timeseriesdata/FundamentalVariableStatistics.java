package cern.accdm.timeseries.access.domain.timeseriesdata;

import java.sql.Timestamp;

/**
 * A fundamental variable statistics.
 */
public interface FundamentalVariableStatistics {

    /**
     * @return Fundamental variable name.
     */
    String getFundamentalName();

    /**
     * @return Fundamental variable destination name.
     */
    String getDestination();

    /**
     * @return number of occurrences (between minTs and maxTs) where the variable acquired this destination.
     */
    int getOccurrences();

    /**
     * @return Time (in seconds) for which the variable had this destination ( between minTs and maxTs).
     */
    float getDuration();

    /**
     * @return minimum time stamp for which the variable had this destination
     */
    Timestamp getMinTime();

    /**
     * @return the maximum time stamp for which the variable had this destination
     */
    Timestamp getMaxTime();

}
