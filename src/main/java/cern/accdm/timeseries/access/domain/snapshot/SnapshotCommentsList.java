/*
 * Marker type: an iterable of SnapshotComment values that adds no members.
 */
package cern.accdm.timeseries.access.domain.snapshot;

public interface SnapshotCommentsList extends Iterable<SnapshotComment> {

}
