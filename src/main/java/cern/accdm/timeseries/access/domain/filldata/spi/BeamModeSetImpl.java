/*
 * Keeps BeamMode objects in insertion order and, beside them, a second list holding each mode's
 * BeamModeValue. Value lookups and filtering read the second list and use matching positions to
 * reach the modes themselves.
 */
package cern.accdm.timeseries.access.domain.filldata.spi;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.filldata.BeamMode;
import cern.accdm.timeseries.access.domain.filldata.BeamModeSet;

import java.io.Serializable;
import java.util.Vector;

/**
 * Implementation of the BeamModeSet interface
 * 
 * */
public class BeamModeSetImpl extends Vector<BeamMode> implements Serializable,BeamModeSet{
	private static final long serialVersionUID = -1949126889036948444L;

	private Vector<BeamModeValue> beamModesValues=null;
	
	
	public BeamModeSetImpl(){
		beamModesValues=new Vector<BeamModeValue>();
	}
	
	/**
	 * Allows to add a beam mode to the set.
	 * */
	public void addBeamMode(BeamMode beamMode){
		this.add(beamMode);
		// Appending to both lists together keeps index i of beamModesValues pointing at the mode
		// at index i of this list, which getBeamModes depends on.
		beamModesValues.add(beamMode.getBeamModeValue());
		
		
	}
	
	

	@Override
	public BeamModeValue[] getBeamModeValues() {
		return beamModesValues.toArray(new BeamModeValue[beamModesValues.size()]);
	}

	
	
	/**
	 * Permits to know if a beam mode is contained in the set.
	 * */
	@Override
	public Boolean containsBeamModeValue(BeamModeValue beamModeValue) {
		return beamModesValues.contains(beamModeValue);
	}
	
	@Override
	public BeamModeSet getBeamModes(BeamModeValue beamMode){
		BeamModeSetImpl beamModes=new BeamModeSetImpl();
		// Walks the value list and copies each mode whose value equals the argument into a new
		// set, keeping their order; no match yields an empty set, not null.
		for (int i=0;i<beamModesValues.size();i++){
			if (beamModesValues.get(i).equals(beamMode)){
				beamModes.addBeamMode(this.get(i));
			}
		}
		
		return beamModes;
	}

	@Override
	public BeamMode getBeamMode(int beamModeOccurence) {
		return this.get(beamModeOccurence);
	}

}
