/*
 * One fill, identified by number and bounded by start and end times, with its beam modes available
 * in full or filtered by a beam mode value.
 */
package cern.accdm.timeseries.access.domain.filldata;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;

import java.sql.Timestamp;

public interface LHCFill {

	int getFillNumber();
	
	Timestamp getStartTime();
	
	Timestamp getEndTime();
	
	BeamModeSet getBeamModes();
	
	Boolean containsBeamMode(BeamModeValue beamMode);
	
	void print(LoggingTimeZone timeZone);
	
	BeamModeSet getBeamModes(BeamModeValue beamMode);

}
