/*
 * Holds one LHC fill: its number, its start and end timestamps and the BeamModeSet recorded for
 * it. Beam mode queries are passed on to that set, and print writes a header line for the fill and
 * then one line per beam mode. Start, end and beam modes can be replaced after construction
 * through setters.
 */
package cern.accdm.timeseries.access.domain.filldata.spi;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.filldata.BeamMode;
import cern.accdm.timeseries.access.domain.filldata.BeamModeSet;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.util.DateUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Iterator;

/**
 * Implementation of the LHCFill interface hold all its attributes
 * 
 * */
public class LHCFillImpl implements LHCFill,Serializable{

	private static final long serialVersionUID = -1339024449356522100L;
	
	private int fillNumber;
	private Timestamp startTime=null;
	private Timestamp endTime=null;
	private BeamModeSet beamModes=null;
	
	
	public LHCFillImpl(int fillNumber,
                           Timestamp startTime,
                           Timestamp endTime,
                           BeamModeSet beamModes) {
		
		
		this.fillNumber=fillNumber;
		this.startTime=startTime;
		this.endTime=endTime;
		this.beamModes=beamModes;
	}

	
	
	@Override
	public int getFillNumber() {
		return fillNumber;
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
	public Boolean containsBeamMode(BeamModeValue beamMode){
		// Requires beamModes to be non-null; print is the only method here that checks for a
		// missing set.
		return beamModes.containsBeamModeValue(beamMode);
	}
	
	
	

	@Override
	public BeamModeSet getBeamModes() {
		return this.beamModes;
	}
	
	public void setBeamModes(BeamModeSetImpl beamModes) {
		this.beamModes = beamModes;
	}


	@Override
	public void print(LoggingTimeZone timezone) {
		System.out.println("FillNumber: " + this.fillNumber + " startTime: " + DateUtils.getFormattedStamp(startTime,timezone) + " endTime: " + DateUtils.getFormattedStamp(endTime,timezone));
		// Both checks let a fill without beam modes print only its header line. Example: a fill
		// with two modes prints the header, then "Beam Modes count: 2", then two mode lines, each
		// starting with a space.
		if (beamModes!=null){
			if (beamModes.size()>0){
				System.out.println("Beam Modes count: " + beamModes.size());
				Iterator<BeamMode> bm=beamModes.iterator();
				while (bm.hasNext()){
					System.out.print(" ");
					bm.next().print(timezone);
				}
			}
		}
	}


	@Override
	public BeamModeSet getBeamModes(BeamModeValue beamMode) {
		// Filtering by value is done by the held set, so the result's order and emptiness rules
		// are those of that set's getBeamModes.
		return beamModes.getBeamModes(beamMode);
		 
	}


	

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}


	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

}
