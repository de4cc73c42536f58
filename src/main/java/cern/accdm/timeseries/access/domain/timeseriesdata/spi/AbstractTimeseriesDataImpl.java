package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.util.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * Base class for all data points. It holds only the timestamp. Every typed accessor throws
 * NoSuchMethodException, so a subclass overrides just the accessors that fit its data type.
 */
public abstract class AbstractTimeseriesDataImpl implements TimeseriesData, Serializable, Cloneable {

	private static final long serialVersionUID = -1161378113961464818L;
	/**
	 * One exception instance is shared by every unsupported accessor, so its stack trace shows
	 * where this class was loaded, not the call that failed.
	 */
	private static final NoSuchMethodException NO_SUCH_METHOD_EXCEPTION = new NoSuchMethodException("This method is not supported by this TimeseriesData Class");
	private Timestamp stamp;
	
	/** 
     * Creates an Object that encapsulates and returns data points from the timeseries database. 
     * It provides a common interface to the user to access the different kinds of DataTypes that CorDM supports. 
     * Also this class provides basic methods as a minimum that the objects should return.
     * @param stamp
     */
    public AbstractTimeseriesDataImpl(Timestamp stamp){
    	// stamp may be null. getFormattedStamp checks for null, but getStamp returns the value
    	// unchanged.
    	this.stamp = stamp;
    }

    /**
     * Gets the status of the data point as a numeric value. For example, the Assoicated Fundamental,
     * status, etc.
     */
    public String getNumericStatus() throws NoSuchMethodException {
        throw NO_SUCH_METHOD_EXCEPTION;
    }

     /**
     *This method should return the same value as "getDoubleValue()" method 
     *@return BigDecimal value of the data point.
     * @throws NoSuchMethodException 
     * @deprecated use {@link #getDoubleValue()} instead.
     */
    @Deprecated
    public BigDecimal getNumericValue() throws NoSuchMethodException {
          throw NO_SUCH_METHOD_EXCEPTION;
    }

     /**
     * Gets the double Value of the data point.
     *@return double value of the data point.
     * @throws NoSuchMethodException 
     */
    public double getDoubleValue() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }
    
    /**
     * Gets the long Value of the data point.
     *@return long value of the data point.
     * @throws NoSuchMethodException 
     */
    public long getLongValue() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * Gets the timestamp of the data point.
     */
    public Timestamp getStamp() {
        return this.stamp;
    }

    /**
     * Gets the String value of the data point.
     * @throws NoSuchMethodException 
     */
    public String getVarcharValue() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * Gets the destination of the string data type(VARCHAR).
     * @throws NoSuchMethodException 
     */
    public String getDestination() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * Gets the vector indexes given on selection of data(query).
     */
    public int[] getVectorIndexes() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * This method returns the string array of values of the VectorType and MatrixType
     */
    public String[] getStringValues() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }
    
    /**
     * This method will return the string value at particular index
     * @param index
     * @return string value at particular index
     */
    public String getStringValueAtIndex(int index)throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * This method should return the array of values of the VectorType and MatrixType.
     * @throws NoSuchMethodException 
     * @deprecated use {@link #getDoubleValues()} instead.
     */
    @Deprecated
    public BigDecimal[] getVectorNumericValues() throws NoSuchMethodException{
    	throw NO_SUCH_METHOD_EXCEPTION;
    }
    
    /**
     * This method should return the array of values of the VectorType and MatrixType.
     * @throws NoSuchMethodException 
     */
    public double[] getDoubleValues() throws NoSuchMethodException{
    	throw NO_SUCH_METHOD_EXCEPTION;
    }
    
    /**
     * This method should return the array of values of the VectorType and MatrixType.
     * @throws NoSuchMethodException 
     */
    public long[] getLongValues() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * This method should return the single value for particular index of the VectorType and MatrixType.
     * We can use this for VectorType and MatrixType also to get single value of array.
     * @throws NoSuchMethodException 
     * @deprecated use getDoubleValueAtIndex() instead.
     */
    @Deprecated
    public BigDecimal getNumericValueAtVectorIndex(int index) throws NoSuchMethodException {
         throw NO_SUCH_METHOD_EXCEPTION;
    }
    
    /**
     * This method should return the single value for particular index of the VectorType and MatrixType.
     * @param index
     * @return double value at given index
     * @throws NoSuchMethodException 
     * @deprecated
     */
    @Deprecated
    public double getDoubleValueAtIndex(int index) throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * This method should return the single value for particular index of the VectorType and MatrixType.
     * We can use this for VectorType and MatrixType also to get single value of array.
     * @throws NoSuchMethodException 
     * @deprecated use getDoubleValueAtIndex() instead.
     */
    @Deprecated
    public long getLongValueAtIndex(int index) throws NoSuchMethodException {
        throw NO_SUCH_METHOD_EXCEPTION;
    }
    
    /**
     * This method should be used only on elements which is last element of any array.
     * @throws NoSuchMethodException 
     */
    public Boolean isSubSet() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }
    
    /**
     * This method will return the min,max,avg indexes for selected data.
     * @throws NoSuchMethodException 
     */
    public int[] getVectorNumericIndexes() throws NoSuchMethodException{
        throw NO_SUCH_METHOD_EXCEPTION;
    }

    /**
     * Subclasses must return an independent copy. FundamentalData, for example, builds a new
     * Timestamp rather than sharing this one.
     */
    public abstract TimeseriesData clone();
        
    /**
     * Returns the getStamp value as String formatted for the given time zone.
     * @param timezone
     * @return getStamp as String, or null if there is no stamp
     */
    public String getFormattedStamp(LoggingTimeZone timezone) {
        // A null stamp yields null rather than reaching DateUtils.
        return stamp != null ? DateUtils.getFormattedStamp(stamp, timezone) : null; 
    }

	/**
	 * Single-value subclasses override toStringValue and isNullValue. The indexed forms below
	 * serve vector types and keep throwing otherwise.
	 */
	public String toStringValue() throws NoSuchMethodException {
		throw NO_SUCH_METHOD_EXCEPTION;
	}

	public boolean isNullValue() throws NoSuchMethodException {
		throw NO_SUCH_METHOD_EXCEPTION;
	}
	
    public String toStringValue(int index) throws NoSuchMethodException {
		throw NO_SUCH_METHOD_EXCEPTION;
	}

	public boolean isNullValue(int index) throws NoSuchMethodException {
		throw NO_SUCH_METHOD_EXCEPTION;
	}

	/**
	 * This default throws. FundamentalData overrides it to return a copy carrying the given time.
	 */
	public TimeseriesData alignToTimestamp(Timestamp timestamp) throws NoSuchMethodException{
    	throw NO_SUCH_METHOD_EXCEPTION;
    }
	
	public int compareValueTo(TimeseriesData data) throws NoSuchMethodException {
		throw NO_SUCH_METHOD_EXCEPTION;
	}

	/**
	 * Compares the stamps; each subclass's equals calls this first and then compares its values.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof AbstractTimeseriesDataImpl && Objects.equals(stamp, ((AbstractTimeseriesDataImpl) obj).stamp);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(stamp);
	}
}
