/*
 * Collection of beam modes that can be queried by beam mode value, returning the matches as a set,
 * or read by position index.
 */
package cern.accdm.timeseries.access.domain.filldata;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public interface BeamModeSet extends Collection<BeamMode>, Serializable {

	BeamModeValue[] getBeamModeValues();

    int size();
	
	Boolean containsBeamModeValue(BeamModeValue beamModeValue);
	
    Iterator<BeamMode> iterator();
	
    BeamModeSet getBeamModes(BeamModeValue beamModeValue);
	
	BeamMode getBeamMode(int index);
    
}
