/*
 * Holds one beam mode period, meaning a start timestamp, an end timestamp and a BeamModeValue, set
 * once in the constructor and read back through getters. print renders it on one line, with both
 * times formatted for the given time zone.
 */
package cern.accdm.timeseries.access.domain.filldata.spi;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.filldata.BeamMode;
import cern.accdm.timeseries.access.util.DateUtils;

import java.io.Serializable;
import java.sql.Timestamp;

public class BeamModeImpl implements BeamMode,Serializable  {
	private static final long serialVersionUID = -8576006414339421103L;
	
	private java.sql.Timestamp startTime;
	private java.sql.Timestamp endTime;
	private BeamModeValue beamModeValue;
	
	
	/**
	 * The public constructor allowing the initialisation of attributes. 
	 * The all-args constructor is not the mandatory format but can be handy!
	 * */
	public BeamModeImpl(java.sql.Timestamp startTime,
                           java.sql.Timestamp endTime,
                           BeamModeValue beamModeValue) {
		// Arguments are stored as passed, with no check that start precedes end.
		this.startTime = startTime;
		this.endTime = endTime;
		this.beamModeValue=beamModeValue;
	}
	

	@Override
	public Timestamp getStartTime() {
		return startTime;
	}
	@Override
	public Timestamp getEndTime() {
		return endTime;
	}

	@Override
	public BeamModeValue getBeamModeValue() {
		return beamModeValue;
	}
	
	@Override
	public void print(LoggingTimeZone timezone) {
		// The output form is START: "..." END: "..." followed by the value's string form;
		// LHCFillImpl.print writes a leading space before each such line.
		System.out.println("START: \"" + DateUtils.getFormattedStamp(startTime,timezone) + "\" END: \""
				+ DateUtils.getFormattedStamp(endTime,timezone) + "\" " + beamModeValue);
	}
}
