package cern.accdm.timeseries.access.domain.snapshot;

import cern.accdm.timeseries.access.domain.snapshot.spi.SnapshotImpl;

import java.sql.Timestamp;

/**
 * The snapshot factory is responsible for creating Snapshot instances
 *
 */
public class SnapshotFactory {

	/**
	 * The snapshot properties are saved with the snapshot and considered to be a part of it.
	 * Apart from creating the snapshot, this method assigns the properties directly to it
	 */
	public static Snapshot createSnapshot(String name, final String description, final String owner,
			Timestamp createdOn, final Timestamp expiresIn, final boolean visibleToPublic, final String timberVersion, final SnapshotProperties request) {
		
		// The version string reaches only the constructor; Snapshot exposes no getter for it, only
		// SnapshotImpl does.
		SnapshotImpl snap = new SnapshotImpl(name, description, owner, createdOn, expiresIn, visibleToPublic, timberVersion);
		// The properties are stored by reference, so later changes to them show in the snapshot.
		snap.setSnapshotProperties(request);
		return snap;
	}

}
