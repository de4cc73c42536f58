/*
 * Hands out a fresh SnapshotPropertiesImpl, so each caller gets independent request settings with
 * default values.
 */
package cern.accdm.timeseries.access.domain.snapshot;

import cern.accdm.timeseries.access.domain.snapshot.spi.SnapshotPropertiesImpl;

public class SnapshotPropertiesFactory {

	public static SnapshotProperties newTimberRequest() {
		return new SnapshotPropertiesImpl();
	}
}
