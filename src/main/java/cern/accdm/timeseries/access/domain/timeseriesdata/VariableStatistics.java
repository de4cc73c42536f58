package cern.accdm.timeseries.access.domain.timeseriesdata;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Contains statistics , aggregations, for one variable.
 */
public interface VariableStatistics {

    /**
     * @return the max time stamp of one variable for which min and max value occur
     */
    Timestamp getMaxTstamp();

    /**
     * The flag chooses the time zone in which getMaxTstamp is formatted.
     */
    public String getFormattedMaxTstamp(LoggingTimeZone flag);

    /**
     * The flag chooses the time zone in which getMinTstamp is formatted.
     */
    public String getFormattedMinTstamp(LoggingTimeZone flag);

    /**
     * @return the min time stamp of one variable for which min and max value occur
     */
    Timestamp getMinTstamp();

    /**
     * @return the standard deviation of one variable
     */
    BigDecimal getStandardDeviationValue();

    /**
     * @return the number of samples in the timeseries aggregated for one variable
     */
    long getValueCount();

    /**
     * @param variableName the name of the variable being aggregated.
     */
    void setVariableName(String variableName);

    /**
     * @return the the variable name on which this statistics apply.
     */
    String getVariableName();

    /**
     * @return the maximum value from the timeseries set
     */
    BigDecimal getMaxValue();

    /**
     * @return the minimum value from the timeseries set
     */
    BigDecimal getMinValue();

    /**
     * @return the average of the all values of the timeseries set
     */
    BigDecimal getAvgValue();

    /**
     * @return the frequency in Hz of this variable
     */
    double getFrequencyHz();

}
