/*
 * Derivation record whose fields are set only in the constructor and whose isValidFor checks a
 * timestamp against its validity window.
 */
package cern.accdm.timeseries.access.domain.deriveddata.spi;

import cern.accdm.timeseries.access.domain.deriveddata.Derivation;

import java.sql.Timestamp;

public class DerivationImpl implements Derivation {
	
	private static final long serialVersionUID = 2375380349226014148L;
	private String className;
	private Timestamp validFrom;
	private Timestamp retiredIn;
	private Timestamp createdOn;
	private int version;
	private String description;
	
	public DerivationImpl(String className, Timestamp validFrom, Timestamp retiredIn, Timestamp createdOn, int version, String description) {
		this.className = className;
		this.validFrom = validFrom;
		this.retiredIn = retiredIn;
		this.createdOn = createdOn;
		this.version = version;
		this.description = description;
	}

	public String getClassName() {
		return className;
	}

	public Timestamp validFrom() {
		return validFrom;
	}

	public Timestamp retiredIn() {
		return retiredIn;
	}

	/**
	 * The stored int is boxed to Integer on return, so the result is never null.
	 */
	public Integer getVersion() {
		return version;
	}

	/**
	 * Both bounds are inclusive: a timestamp equal to validFrom or to retiredIn counts as valid. A
	 * null retiredIn leaves the window open-ended, so any time at or after validFrom passes.
	 */
	public boolean isValidFor(Timestamp timestamp) {
		if (retiredIn == null) {
			return !timestamp.before(validFrom());
		} else {
			return !timestamp.before(validFrom()) && !timestamp.after(retiredIn());
		}
	}

	public Timestamp createdOn() {
		return createdOn;
	}

	public String getDescription() {
		return description;
	}

}
