package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.util.DateUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Narrows the base accessors: the value getters, toStringValue and isNullValue become abstract
 * without the throws clause, so every numeric subclass must supply them.
 */
public abstract class NumericData extends AbstractTimeseriesDataImpl {
	
    private static final long serialVersionUID = -1464677616684724560L;
    
	private static final VariableDataType VARIABLE_DATA_TYPE = VariableDataType.NUMERIC;
	
	protected NumericData(Timestamp stamp)
	{
		super(stamp);
	}

	/**
	 * @deprecated use {@link #getDoubleValue()} instead.
	 */
	@Deprecated
	public abstract BigDecimal getNumericValue();
	
	/**
	 * Returns the value of the data point as a double.
	 */
	public abstract double getDoubleValue();

	/**
	 * Returns the value of the data point as a long.
	 */
	public abstract long getLongValue();

	/**
	 * The printed value comes from the subclass's toStringValue.
	 */
	public void print(LoggingTimeZone timezone) {
		System.out.println("\tTimestamp(" + timezone + "): \"" + DateUtils.getFormattedStamp(getStamp(), timezone)
				+ "\" Value: " + toStringValue());
	}

	@Override
	public VariableDataType getVariableDataType() {
		return VARIABLE_DATA_TYPE;
	}
	
	@Override
	public abstract String toStringValue();
		
	@Override
	public abstract boolean isNullValue();
}
