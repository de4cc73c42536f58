/*
 * Ties a Variable to a version id with applies-from, applies-to and valid-from timestamps.
 */
package cern.accdm.timeseries.access.domain.metadata;

import java.sql.Timestamp;

public interface VariableVersion {
	
	public long getVersionId();
	public Variable getVariable();
	public Timestamp getAppliesFrom();
	public Timestamp getAppliesTo();
	public Timestamp getValidFrom();

}
