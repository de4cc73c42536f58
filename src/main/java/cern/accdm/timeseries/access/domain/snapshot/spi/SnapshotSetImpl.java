/*
 * Stores snapshots in a TreeMap keyed by snapshot name, so iteration and row lookup follow name
 * order, and adding a second snapshot with an existing name replaces the first.
 */
package cern.accdm.timeseries.access.domain.snapshot.spi;

import cern.accdm.timeseries.access.domain.snapshot.Snapshot;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotSet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

public class SnapshotSetImpl extends TreeMap<String, Snapshot> implements Serializable, SnapshotSet {

	private static final long serialVersionUID = 6469199630222009592L;

	@Override
	public void addSnapshot(final Snapshot snapshot) {
		// The key is read once at insertion, so renaming a snapshot later leaves it under its old
		// name.
		this.put(snapshot.getSnapshotName(), snapshot);
	}

	@Override
	public Snapshot getSnapshot(final String snapshotName) {
		return this.get(snapshotName);
	}
	@Override
	public Iterator<Snapshot> iterator() {
		return this.values().iterator();
	}

	@Override
	public Snapshot getSnapshot(final int row) {
		if (row >= 0) {
			// Copies the values in name order on each call, so names "b" and "a" give row 0 as
			// "a"; a row at or past size throws ArrayIndexOutOfBoundsException.
			return (Snapshot) this.values().toArray()[row];
		}
		return null;
	}

}
