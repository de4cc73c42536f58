package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.filldata.LHCFillSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

import java.sql.Timestamp;

/**
 * Business interface for querying information on LHC fills.
 */
public interface ClientFillDataController extends BusinessService
{

    /* Fill Data */

    /**
     * Gets fill information for a specific fill number.
     * @param fillNumber The LHC fill number.
     * @return The LHC fill information.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    LHCFill getLHCFill(int fillNumber) throws DataAccessException;

    /**
     * Gets the last LHC fill.
     * @return The last LHC fill information.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided
     */
    LHCFill getLastLHCFill() throws DataAccessException;

    /**
     * Gets the last complete LHC fill.
     * @return The last LHC fill information.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    LHCFill getLastCompletedLHCFill() throws DataAccessException;

    /**
     * Gets the LHC fill information for all fills within a time window, that is fills having defined beginning, end or both 
     * within the window. This includes partial information which corresponds to fills where the beginning or the end is missing.
     * @param startTime Beginning of the time window.
     * @param endTime End of the time window.
     * @return The list of LHCFill (same as a table)
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    LHCFillSet getLHCFills(Timestamp startTime, Timestamp endTime) throws DataAccessException;

    /**
     * Gets the LHC fill information for all fills within a time window, and with the correct beam mode.
     * @param startTime Beginning of the time window.
     * @param endTime End of the time window.
     * @param beamModeValue  The beam mode values to search.
     * @return The list of LHCFill (same as a table)
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    LHCFillSet getLHCFillsFiltered(Timestamp startTime, Timestamp endTime, BeamModeValue[] beamModeValue) throws DataAccessException;

    /**
     * Gets the LHC fill information for all fills only within a time window (no partial fills).
     * @param startTime The beginning of the time window.
     * @param endTime The end of the time window.
     * @return The list of LHCFill (same as a table)
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    LHCFillSet getLHCFillsOnly(Timestamp startTime, Timestamp endTime) throws DataAccessException;

    /**
     * Gets the LHC fill information for all fills within a time window and with the correct beam mode (no partial fills).
     * @param startTime The beginning of the time window.
     * @param endTime The end of the time window.
     * @param beamModeValue The beam mode values to search.
     * @return The list of LHCFill information for every fill in the given interval together with the specified beam mode.
     * @throws DataAccessException  Exception thrown if data requested cannot be provided.
     */
    LHCFillSet getLHCFillsOnlyFiltered(Timestamp startTime, Timestamp endTime, BeamModeValue[] beamModeValue) throws DataAccessException;

}
