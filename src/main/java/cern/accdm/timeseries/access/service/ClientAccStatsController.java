package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.accstats.BeamGroup;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

import java.util.List;

/**
 * Business interface for querying information on acceleration statistics.
 */
public interface ClientAccStatsController extends BusinessService
{

    /**
     * Retrieves the names of the acceleration cycle statistics variables for a given beam group.
     * @param beamGroupName the beam group name
     * @param userName the user
     * @param sessionId the session id of the client
     * @return the list of variable names related to the beam group
     * @throws DataAccessException  raised when the data requested cannot be provided
     */
    public List<String> getStatsVariableNames(String beamGroupName, String userName, String sessionId) throws DataAccessException;
    
    /**
     * Creates a list with all available beam group names.
     * @param userName the user name
     * @return A table with a list of beam group names.
     * @throws DataAccessException  raised when the data requested cannot be provided
     */     
    public List<BeamGroup> getBeamGroupNames(final String userName) throws DataAccessException;
    
}
