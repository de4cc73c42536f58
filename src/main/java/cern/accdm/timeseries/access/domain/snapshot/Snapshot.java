package cern.accdm.timeseries.access.domain.snapshot;

import java.sql.Timestamp;

/**
 * A saved request with its owner, creation time, expiry and visibility. Owner and creation time
 * have no setter here, so through this interface they stay as built.
 */
public interface Snapshot {
	
	/** The name of the snapshot */
	String getSnapshotName();

	/** Set the name of the snapshot */
	void setSnapshotName(String snapshotName);

	/** The description of this snapshot */
	String getSnapshotDescription();

	/** Set the description of this snapshot */
	void setSnapshotDescription(String snapshotDescription);

	/** The login name of the snapshot's owner */
	String getSnapshotOwner();

	/** Timestamp at which the snapshot was created */
	Timestamp getCreatedOn();

	/** The expiration time of this snapshot */
	Timestamp getExpirationDate();

	/** Set the expiration date of this snapshot */
	void setExpirationDate(Timestamp expirationDate);

	/** Properties of this snapshot */
	SnapshotProperties getSnapshotProperties();

	/** Set the request for this snapshot */
	void setSnapshotProperties(SnapshotProperties request);

	/** Whether this snapshot is visible to other users */
	boolean isVisibleToPublic();

	/** Set the visibility of the snapshot to other users */
	void setVisibleToPublic(boolean visible);
}
