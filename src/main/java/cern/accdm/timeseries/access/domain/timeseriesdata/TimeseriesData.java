package cern.accdm.timeseries.access.domain.timeseriesdata;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Most value accessors declare NoSuchMethodException. A caller must choose the accessor that fits
 * getVariableDataType or handle that exception.
 */
public interface TimeseriesData {

    /**
     * @return Returns the variable data type.
     */
    public VariableDataType getVariableDataType();

    /**
     * @return the status factor of this numericValue.
     * @throws NoSuchMethodException
     */
    public String getNumericStatus() throws NoSuchMethodException;

    /**
     * @return the main factor of this numericValue.
     * @throws NoSuchMethodException
     */
    @Deprecated
    public BigDecimal getNumericValue() throws NoSuchMethodException;

    /**
     * @return the main value of this numericValueAsDouble.
     * @throws NoSuchMethodException
     */
    public double getDoubleValue() throws NoSuchMethodException;

    /**
     * @return the main value of this numericValueAsLong.
     * @throws NoSuchMethodException
     */
    public long getLongValue() throws NoSuchMethodException;

    /**
     * @return the timestamp of this timeseriesData.
     */
    public Timestamp getStamp();

    /**
     * @return the varcharValue of this timeseriesData.
     * @throws NoSuchMethodException
     */
    public String getVarcharValue() throws NoSuchMethodException;

    /**
     * @return the timeseries data destination.
     * @throws NoSuchMethodException
     */
    public String getDestination() throws NoSuchMethodException;

    /**
     * @return the vectorNumericValues of this timeseriesData.
     * @throws NoSuchMethodException
     */
    @Deprecated
    public BigDecimal[] getVectorNumericValues() throws NoSuchMethodException;
    
    /**
     * Array form of getDoubleValue for vector data. It is the replacement for the deprecated
     * BigDecimal[] accessor.
     */
    public double[] getDoubleValues() throws NoSuchMethodException;
    
    /**
     * Array form of getLongValue for vector data.
     */
    public long[] getLongValues() throws NoSuchMethodException;

    /**
     * Returns the formatted time time stamp according with time zone information.
     * 
     * 
     * @param loggingTimeZone the loggingTimeZone to indicate timezone information
     * @return the formattedStamp of this timeseriesData according with time zone information
     */
    public String getFormattedStamp(LoggingTimeZone loggingTimeZone);

    /**
     * Declared with TimeseriesData as the return type so callers get a copy without a cast. This
     * interface does not extend Cloneable itself.
     */
    public TimeseriesData clone();

    /**
     * Redeclared so that implementations compare by content; TimeseriesDataSet relies on
     * Collection semantics such as contains.
     */
    @Override
    public boolean equals(Object obj);

    /**
     * The timestamp is printed in the time zone chosen by loggingTimeZone.
     */
    public void print(LoggingTimeZone loggingTimeZone);
    
    /**
     * @return the numeric value at the given vector index
     * @throws NoSuchMethodException
     */
    @Deprecated
    public BigDecimal getNumericValueAtVectorIndex(int index) throws NoSuchMethodException;
    
    /**
     * @return the double value at the given index
     * @throws NoSuchMethodException
     */
    public double getDoubleValueAtIndex(int index) throws NoSuchMethodException;
    
    /**
     * @return the long value at the given index
     * @throws NoSuchMethodException
     */
    public long getLongValueAtIndex(int index) throws NoSuchMethodException;

    /**
     * @return true value if this timeseries data represents a vector value that is actually a vector subset
     */
    public Boolean isSubSet() throws NoSuchMethodException;
    
    /**
     * @return the original vector sub set indexes correspondent to the subset of Numeric Values
     * @throws NoSuchMethodException
     */
    public int[] getVectorNumericIndexes() throws NoSuchMethodException;
    
    /**
     * @return the original vector sub set indexes correspondent to the subset of Numeric Values
     * @throws NoSuchMethodException
     */
    public int[] getVectorIndexes() throws NoSuchMethodException;
    
    /**
     * @return String array with values if this is a vector (only for display purposes)
     * @throws NoSuchMethodException
     */
    public String[] getStringValues() throws NoSuchMethodException;
    
    /**
     * @return String value at a specific position of the string data array
     * @throws NoSuchMethodException
     */
    public String getStringValueAtIndex(int index) throws NoSuchMethodException;

    /**
     * @return this timeseries data as a String representation
     * @throws NoSuchMethodException
     */
    public String toStringValue() throws NoSuchMethodException;
    
    /**
     * @return value of this timeseries data is NULL
     * @throws NoSuchMethodException
     */
    public boolean isNullValue() throws NoSuchMethodException;
    
    /**
     * @return this timeseries data as a String representation
     * @throws NoSuchMethodException
     */
    public String toStringValue(int index) throws NoSuchMethodException;
    
    /**
     * @return value of this timeseries data is NULL
     * @throws NoSuchMethodException
     */
    public boolean isNullValue(int index) throws NoSuchMethodException;

    /**
     * Returns an aligned timeseries data based on a passed timestamp
     * 
     * @param timestamp
     * @return the timeSeries data aligned with this timestamp
     */
    public TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException;
    
    /**
     * Returns 0 if both values are equal; 1 or -1 if there is a mismatch
     * 
     * @param otherTData
     * @return the comparison result between this value and the other one
     */
    public int compareValueTo(TimeseriesData otherTData) throws NoSuchMethodException;
}
