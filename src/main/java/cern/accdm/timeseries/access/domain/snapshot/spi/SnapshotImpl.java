package cern.accdm.timeseries.access.domain.snapshot.spi;

import cern.accdm.timeseries.access.domain.snapshot.Snapshot;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotCommentsList;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotProperties;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Also Serializable, so any properties object that is set must be serializable too, or writing
 * fails.
 */
public class SnapshotImpl implements Snapshot, Serializable {

	private static final long serialVersionUID = 5565694814558309395L;

	/**
	 * Stays -1 until setSnapshotId is called. It is not part of Snapshot, and no other code reads
	 * it.
	 */
	private long snapshotId = -1;

	private String owner;

	private String snapshotName;

	private String snapshotDescription;

	private String timberVersion;

	private boolean visibleToPublic;

	private Timestamp createdOn = null;

	private Timestamp expirationDate = null;

	private SnapshotProperties timberRequest = null;

	/**
	 * Properties are not taken here. They stay null until setSnapshotProperties is called, which
	 * SnapshotFactory does right after construction.
	 */
	public SnapshotImpl(	final String name, final String description,
							final String owner, final Timestamp createdOn,
							final Timestamp expiresIn, final boolean visibleToPublic,
							final String timberVersion) {
		this.snapshotName = name;
		this.snapshotDescription = description;
		this.owner = owner;
		this.createdOn = createdOn;
		this.expirationDate = expiresIn;
		this.visibleToPublic = visibleToPublic;
		this.timberVersion = timberVersion;
	}

	@Override
	public String getSnapshotName() {
		return this.snapshotName;
	}

	@Override
	public void setSnapshotName(final String snapshotName) {
		this.snapshotName = snapshotName;
	}

	@Override
	public String getSnapshotDescription() {
		return this.snapshotDescription;
	}

	@Override
	public void setSnapshotDescription(final String snapshotDescription) {
		this.snapshotDescription = snapshotDescription;
	}

	@Override
	public String getSnapshotOwner() {
		return this.owner;
	}

	/**
	 * Not declared in Snapshot. Only code that holds the implementation type can change the owner.
	 */
	public void setOwner(final String owner) {
		this.owner = owner;
	}

	@Override
	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public long getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(long snapshotId) {
		this.snapshotId = snapshotId;
	}

	@Override
	public boolean isVisibleToPublic() {
		return this.visibleToPublic;
	}

	@Override
	public Timestamp getExpirationDate() {
		return this.expirationDate;
	}

	@Override
	public void setExpirationDate(final Timestamp expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * Always returns null, so callers must check before iterating.
	 */
	public SnapshotCommentsList getComments() {
		// Comments are not supported yet
		return null;
	}

	@Override
	public SnapshotProperties getSnapshotProperties() {
		return this.timberRequest;
	}

	public String getTimberVersion() {
		return this.timberVersion;
	}

	@Override
	public void setSnapshotProperties(final SnapshotProperties request) {
		this.timberRequest = request;
	}

	@Override
	public void setVisibleToPublic(final boolean visible) {
		this.visibleToPublic = visible;
	}

	/**
	 * Technically a TIMBER snapshot without a request is an object without important attributes
	 * though it doesn't constitute an illegal state of the object.
	 *
	 * Therefore, another check is needed to see if the complete object collaboration has been achieved /
	 *
	 * Warning: the check is a very crude one, there is probably the need for a better validation
	 */
	public boolean hasAttributesFilled() {
		// True as soon as any properties object is set, even one whose fields are all still
		// defaults.
		return ((this.timberRequest != null));
	}

}
