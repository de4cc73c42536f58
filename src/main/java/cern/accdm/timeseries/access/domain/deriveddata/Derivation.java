/*
 * Read-only description of a versioned derivation: its class name, validity window, creation time,
 * version and description.
 */
package cern.accdm.timeseries.access.domain.deriveddata;

import java.io.Serializable;
import java.sql.Timestamp;

public interface Derivation extends Serializable {

	Timestamp validFrom();
	
	Timestamp retiredIn();
	
	String getClassName();
	
	Integer getVersion();
	
	boolean isValidFor(Timestamp timestamp);
	
	Timestamp createdOn();

	String getDescription();

}
