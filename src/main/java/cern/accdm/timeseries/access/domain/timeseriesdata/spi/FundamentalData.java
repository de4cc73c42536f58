/*
 * Holds one fundamental data point: the base class keeps the timestamp, and this class adds a name
 * and a destination string, which serves as the point's value. isNullValue, toStringValue,
 * alignToTimestamp and clone all work from the destination. equals first checks the stamp through
 * the superclass and then compares the destination; the name is never compared, so two points that
 * differ only in name are equal, and this matches the stamp-only hashCode inherited from the base
 * class.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.util.DateUtils;

import java.sql.Timestamp;

/**
 * This class encapsulates the fundamental names in database.
 * 
 */
public class FundamentalData 
	extends AbstractTimeseriesDataImpl 
	implements Cloneable
{

    private static final long serialVersionUID = 3520867192741221742L;
    private String name;
	private String destination;

	/**
	 * Constructor for Fundamental Data.
	 * @param name
	 * @param stamp
	 * @param destination
	 */
	public FundamentalData(String name, Timestamp stamp, String destination) {
		super(stamp);
		this.destination = destination;
		this.name = name;
	}
	
	/**
	 * Constructor for Fundamental Data.
	 * @param stamp
	 * @param destination
	 */
	public FundamentalData(Timestamp stamp, String destination) {
		// This constructor leaves name null, and alignToTimestamp uses it, so an aligned copy
		// always has a null name.
		super(stamp);
		this.destination = destination;
	}

	/**
	 * Gets the destination of fundamental.
	 */
	public String getDestination() {
		return destination;
	}
	
	public FundamentalData clone() {
		// The stamp is copied into a new Timestamp so the clone does not share the original's
		// mutable object; a null stamp makes getStamp().getTime() throw NullPointerException.
		return new FundamentalData(name, new Timestamp(getStamp().getTime()), destination);
	}
	
	public boolean equals(Object obj) {
		FundamentalData f = null;		
				
		// This rejects null and any other AbstractTimeseriesDataImpl subclass, which super.equals
		// alone would accept whenever the stamps match.
		if(!(obj instanceof FundamentalData))
		{		 
			 return false;
		}

		if(super.equals(obj)) {
			f = (FundamentalData) obj;			
			// A null destination equals only another null destination.
			return destination == null ? f.destination == null : destination.equals(f.destination);
		} 
		else {
			return false;
		}
	}
	
    public void print(LoggingTimeZone timezone) {
        System.out.println("Timestamp(" + timezone  +"): " + DateUtils.getFormattedStamp(getStamp(), timezone)+ " Destination: " + destination);
    }

	public String getName() {
		return name;
	}

	@Override
	public VariableDataType getVariableDataType() {
		return VariableDataType.FUNDAMENTAL;
	}

	@Override
	public boolean isNullValue() throws NoSuchMethodException {
		return destination == null;
	}

	@Override
	public String toStringValue() throws NoSuchMethodException {
		return destination;
	}

	@Override
	public TimeseriesData alignToTimestamp(Timestamp timestamp)
			throws NoSuchMethodException {
		return new FundamentalData(timestamp, this.destination);
	}

}
