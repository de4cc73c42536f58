package cern.accdm.timeseries.access.domain.snapshot;

import java.io.Serializable;

/**
 * SnapshotSet is a collection (a set) of snapshot representing
 * a list of snapshots made by a single user
 */
public interface SnapshotSet extends Iterable<Snapshot>, Serializable {
	
	void addSnapshot(final Snapshot snapshot);
	
	Snapshot getSnapshot(final String snapshotName);
	
	int size();

	/**
	 * Row index follows the set's iteration order, not the insertion order.
	 */
	Snapshot getSnapshot(final int row);

}
