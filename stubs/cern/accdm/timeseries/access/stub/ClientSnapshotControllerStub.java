/*
 * Stand-in for the logging data server's snapshot controller (not the real server): saved requests of users,
 * loaded from these records of the data file (format in LoggingData) and then kept in memory, where the writes
 * change them:
 *
 *   snapshot|ID|NAME|DESCRIPTION|OWNER|PUBLIC|CREATED|EXPIRES|START|END|VARIABLES
 *       PUBLIC "true" or "false"; EXPIRES empty for none; START, END and the comma-separated VARIABLE names are
 *       the saved request (its SnapshotProperties)
 *
 * Snapshots are found by id (SnapshotImpl.getSnapshotId()), else by name and owner; an owner's snapshot names are
 * unique. Queries return snapshots without their properties, getSnapshotWithAttributes with them. As the client
 * sends them, the query arguments are the name pattern, description pattern, owner pattern (SQL LIKE), the latest
 * and the earliest creation time (either may be null), and the maximum count.
 */
package cern.accdm.timeseries.access.stub;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.domain.snapshot.Snapshot;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotProperties;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotPropertiesFactory;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotSet;
import cern.accdm.timeseries.access.domain.snapshot.spi.SnapshotImpl;
import cern.accdm.timeseries.access.domain.snapshot.spi.SnapshotSetImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientSnapshotController;

public class ClientSnapshotControllerStub implements ClientSnapshotController {

    private final Map<Long, SnapshotImpl> snapshots = new LinkedHashMap<Long, SnapshotImpl>();

    private long lastId;

    public ClientSnapshotControllerStub(LoggingData data) {
        for (String[] s : data.records("snapshot")) {
            SnapshotProperties request = SnapshotPropertiesFactory.newTimberRequest();
            request.setStartTime(LoggingData.stamp(s[7]));
            request.setEndTime(LoggingData.stamp(s[8]));
            VariableSetImpl variables = new VariableSetImpl();
            for (String name : s[9].split(",")) {
                if (data.variable(name.trim()) != null) {
                    variables.addVariable(data.variable(name.trim()));
                }
            }
            request.setSelectedVariables(variables);
            SnapshotImpl snapshot = new SnapshotImpl(s[1], s[2], s[3], LoggingData.stamp(s[5]),
                    s[6].isEmpty() ? null : LoggingData.stamp(s[6]), Boolean.parseBoolean(s[4]), null);
            snapshot.setSnapshotProperties(request);
            snapshot.setSnapshotId(Long.parseLong(s[0]));
            snapshots.put(snapshot.getSnapshotId(), snapshot);
            lastId = Math.max(lastId, snapshot.getSnapshotId());
        }
    }

    @Override
    public synchronized void deleteSnapshot(Snapshot snapshot) {
        snapshots.remove(find(snapshot).getSnapshotId());
    }

    @Override
    public synchronized Snapshot insertSnapshot(Snapshot snapshot) {
        for (SnapshotImpl saved : snapshots.values()) {
            if (saved.getSnapshotName().equals(snapshot.getSnapshotName())
                    && saved.getSnapshotOwner().equals(snapshot.getSnapshotOwner())) {
                throw new DataAccessException(DataAccessException.DUPLICATE_DATA_EXCEPTION, "A snapshot named "
                        + snapshot.getSnapshotName() + " of " + snapshot.getSnapshotOwner() + " exists");
            }
        }
        Timestamp created = snapshot.getCreatedOn() == null ? new Timestamp(System.currentTimeMillis())
                : snapshot.getCreatedOn();
        SnapshotImpl saved = copy(snapshot, ++lastId, created, true);
        snapshots.put(lastId, saved);
        return copy(saved, lastId, created, true);
    }

    @Override
    public synchronized Snapshot getSnapshotWithAttributes(Snapshot snapshot) {
        SnapshotImpl saved = find(snapshot);
        return copy(saved, saved.getSnapshotId(), saved.getCreatedOn(), true);
    }

    @Override
    public SnapshotSet getUserSnapshots(String namePattern, String descriptionPattern, String ownerPattern,
            Timestamp createdBefore, Timestamp createdAfter, int maxRows) {
        return query(namePattern, descriptionPattern, ownerPattern, createdBefore, createdAfter, maxRows, false);
    }

    @Override
    public SnapshotSet getPublicSnapshots(String namePattern, String descriptionPattern, String ownerPattern,
            Timestamp createdBefore, Timestamp createdAfter, int maxRows) {
        return query(namePattern, descriptionPattern, ownerPattern, createdBefore, createdAfter, maxRows, true);
    }

    @Override
    public synchronized void updateSnapshotDef(Snapshot snapshot) {
        SnapshotImpl saved = find(snapshot);
        SnapshotImpl updated = copy(snapshot, saved.getSnapshotId(), saved.getCreatedOn(), false);
        updated.setSnapshotProperties(saved.getSnapshotProperties());
        snapshots.put(saved.getSnapshotId(), updated);
    }

    @Override
    public synchronized void updateSnapshotAtt(Snapshot snapshot) {
        find(snapshot).setSnapshotProperties(snapshot.getSnapshotProperties());
    }

    private synchronized SnapshotSet query(String namePattern, String descriptionPattern, String ownerPattern,
            Timestamp createdBefore, Timestamp createdAfter, int maxRows, boolean publicOnly) {
        SnapshotSetImpl set = new SnapshotSetImpl();
        for (SnapshotImpl s : snapshots.values()) {
            if (LoggingData.like(s.getSnapshotName(), namePattern)
                    && LoggingData.like(s.getSnapshotDescription(), descriptionPattern)
                    && LoggingData.like(s.getSnapshotOwner(), ownerPattern) && (!publicOnly || s.isVisibleToPublic())
                    && (createdBefore == null || !s.getCreatedOn().after(createdBefore))
                    && (createdAfter == null || !s.getCreatedOn().before(createdAfter)) && set.size() < maxRows) {
                set.addSnapshot(copy(s, s.getSnapshotId(), s.getCreatedOn(), false));
            }
        }
        return set;
    }

    /** The saved snapshot with the id of the given one, else with its name and owner. */
    private SnapshotImpl find(Snapshot snapshot) {
        if (snapshot instanceof SnapshotImpl && snapshots.containsKey(((SnapshotImpl) snapshot).getSnapshotId())) {
            return snapshots.get(((SnapshotImpl) snapshot).getSnapshotId());
        }
        for (SnapshotImpl saved : snapshots.values()) {
            if (saved.getSnapshotName().equals(snapshot.getSnapshotName())
                    && saved.getSnapshotOwner().equals(snapshot.getSnapshotOwner())) {
                return saved;
            }
        }
        throw new DataAccessException(DataAccessException.DATA_EXCEPTION, "No snapshot " + snapshot.getSnapshotName());
    }

    private static SnapshotImpl copy(Snapshot s, long id, Timestamp created, boolean withProperties) {
        SnapshotImpl copy = new SnapshotImpl(s.getSnapshotName(), s.getSnapshotDescription(), s.getSnapshotOwner(),
                created, s.getExpirationDate(), s.isVisibleToPublic(),
                s instanceof SnapshotImpl ? ((SnapshotImpl) s).getTimberVersion() : null);
        copy.setSnapshotId(id);
        if (withProperties) {
            copy.setSnapshotProperties(s.getSnapshotProperties());
        }
        return copy;
    }
}
