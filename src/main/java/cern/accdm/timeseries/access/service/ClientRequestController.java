package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

/**
 * Business interface for requests to the data access layer.
 */
public interface ClientRequestController extends BusinessService
{

    /**
     * Sends a cancel request through the common service.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    void cancelClientRunningCommands() throws DataAccessException;

}
