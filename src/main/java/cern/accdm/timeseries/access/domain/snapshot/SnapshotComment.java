/*
 * Read-only accessors for a comment's timestamp, message text and user.
 */
package cern.accdm.timeseries.access.domain.snapshot;

import java.sql.Timestamp;

public interface SnapshotComment {
	
	Timestamp getTime();

	String getMessage();	
	
	String getUser();

}
