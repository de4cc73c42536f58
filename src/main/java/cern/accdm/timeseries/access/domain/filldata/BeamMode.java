/*
 * A beam mode value together with the start and end times of its period, printable in a chosen
 * logging time zone.
 */
package cern.accdm.timeseries.access.domain.filldata;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;

import java.sql.Timestamp;

public interface BeamMode {

	BeamModeValue getBeamModeValue();
	
	Timestamp getStartTime();
	
	Timestamp getEndTime();
	
	void print(LoggingTimeZone timeZone);

}
