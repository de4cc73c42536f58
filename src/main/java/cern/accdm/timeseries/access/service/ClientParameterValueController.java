package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification;
import cern.accsoft.logging.core.rmi.BusinessService;
import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;

import java.sql.Timestamp;
import java.util.List;

/**
 * Business interface for querying information on javax.japc.ParameterValue objects.
 */
public interface ClientParameterValueController extends BusinessService {

    /**
     * Gets the value of a Japc parameter at the given timestamp.
     * 
     * @param device the device
     * @param property the property
     * @param timestamp the requested timestamp
     * @param datasource the data source
     * @return the value of the parameter at the requested timestamp
     * @throws DataAccessException thrown if the data requested cannot be provided.
     */
    AcquiredParameterValue getParameterValue(String device, String property, Timestamp timestamp, 
    		DatasourceIdentifier datasource) throws DataAccessException;
    
    /**
     * Retrieves the list of parameter values including the last value prior to endTimestamp
     * for a given window with start- and end-date. 
     * @param device the device
     * @param property the property
     * @param startTimestamp the start time of the requested interval
     * @param endTimestamp the end time of the requested interval
     * @param datasource the data source
     * @return the list of parameter values in the requested interval
     * @throws DataAccessException thrown if the data requested cannot be provided.
     */
    List<AcquiredParameterValue> getParameterValues(String device, String property, final Timestamp startTimestamp, 
    		Timestamp endTimestamp, DatasourceIdentifier datasource) throws DataAccessException;
    
    /**
     * Retrieves the list of parameter values including the last value prior to endTimestamp
     * for a given window with start- and end-date. 
     * @param spec The ParameterValueSpecification specification object.
     * @param datasource the data source
     * @return the list of parameter values matching the specification
     * @throws DataAccessException thrown if the data requested cannot be provided.
     */
    List<AcquiredParameterValue> getParameterValues(ParameterValueSpecification spec, DatasourceIdentifier datasource) throws DataAccessException;
    
    /**
     * Retrieves the list of all timestamps when a parameter value changes.
     * @param deviceName The device name
     * @param propertyName The property name
     * @param startTimestamp The start time of the requested interval.
     * @param endTimestamp The end time of the requested interval.
     * @param datasource the data source
     * @return The list of timestamps for the parameter changes.
     * @throws DataAccessException  Thrown if the data requested cannot be provided.
     */
    List<Timestamp> getTimestamps(String deviceName, String propertyName, Timestamp startTimestamp, 
    		Timestamp endTimestamp, DatasourceIdentifier datasource) throws DataAccessException;

    /**
     * Extracts an array of values for a single field of a Japc parameter between the the given startTimestamp and 
     * the endTimestamp. 
     * @param device the device name
     * @param property the property name
     * @param startTimeStamp the start time of the requested interval 
     * @param endTimeStamp the end time of the requested interval
     * @param fieldKeys The list of desired fields. The primary key must be present.
     * @param datasource the data source
     * @return The Array of values between the two dates for the desired fields. It returns one value per field.
     * @throws DataAccessException thrown if the data requested cannot be provided.
     */
    MapParameterValue getParameterTimeSeries(String device, String property, 
            final Timestamp startTimeStamp, final Timestamp endTimeStamp, long[] fieldKeys, DatasourceIdentifier datasource) throws DataAccessException;

}
