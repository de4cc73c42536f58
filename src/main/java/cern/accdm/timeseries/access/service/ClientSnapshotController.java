package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.snapshot.Snapshot;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

import java.sql.Timestamp;

/**
 * Business interface for querying snapshot information.
 */
public interface ClientSnapshotController extends BusinessService
{

    /* Snapshot */

    /**
     * Deletes the specified snapshot based on its snapshot Id, if private then the user name is also needed.
     * @param snapshot  The snapshot to be deleted.
     * @throws DataAccessException  Exception thrown if data requested cannot be provided.
     */
    void deleteSnapshot(Snapshot snapshot) throws DataAccessException;

    /**
     * Inserts a snapshot in the database using the Snapshot object.
     * @param snapshot  The Snapshot object to be inserted.
     * @return The inserted snapshot.
     * @throws DataAccessException  Exception thrown if data requested cannot be provided.
     */
    Snapshot insertSnapshot(Snapshot snapshot) throws DataAccessException;

    /**
     * Gets a snapshot with all its attributes.
     * @param snapshot  The snapshot which is to be queried.
     * @return The snapshot with all of its attributes.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    Snapshot getSnapshotWithAttributes(Snapshot snapshot) throws DataAccessException;

    /**
     * Gets all the snapshots for a particular user. This method takes into account both
     * private and public snapshots.
     * @param userName  The user name whose snapshots should be retrieved.
     * @param name  The name of snapshots to retrieve (may contain '%')
     * @param description  The description of snapshots to retrieve (may contain '%')
     * @param startTime  The starting timestamp of the time window.
     * @param endTime  The ending timestamp of the time window.
     * @param maxRows  The maximum number of rows to retrieve.
     * @return The snapshot element data.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    SnapshotSet getUserSnapshots(String userName, String name, String description, Timestamp startTime,
                                        Timestamp endTime, int maxRows) throws DataAccessException;

    /**
     * Gets all the public snapshots for a particular user. A table of Snapshot
     * @param userName  The user name whose snapshots should be retrieved (may contain '%')
     * @param name  The name of snapshots to retrieve (may contain '%')
     * @param description  The description of snapshots to retrieve (may contain '%')
     * @param startTime  The starting timestamp of the time window.
     * @param endTime  The ending timestamp of the time window.
     * @param maxRows  The maximum number of rows to retrieve.
     * @return The snapshot element data.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    SnapshotSet getPublicSnapshots(String userName, String name, String description, Timestamp startTime,
                                          Timestamp endTime, int maxRows) throws DataAccessException;

    /**
     * Updates a snapshot's definition (name, description, start end date, user etc.).
     * @param snapshot  The Snapshot object containing the new definition.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    void updateSnapshotDef(Snapshot snapshot) throws DataAccessException;

    /**
     * Updates the attributes of a snapshot, i.e. all the fields associated with the snapshot
     * that have previously been selected.
     * @param snapshot The snapshot object to be updated.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    void updateSnapshotAtt(Snapshot snapshot) throws DataAccessException;

}
