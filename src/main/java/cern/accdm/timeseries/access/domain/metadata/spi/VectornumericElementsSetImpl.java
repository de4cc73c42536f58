/*
 * Maps the time each element layout becomes valid to that layout, so a vector variable's element
 * names can be looked up for any reference time. The map is sorted by timestamp, which lets the
 * lookup walk it in ascending order.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.VectornumericElements;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stores the VectorNumericElements associated with different timestamps used for discriminating 
 * the elements of a vector numeric variable 
 *
 */
public class VectornumericElementsSetImpl implements Serializable, VectornumericElementsSet {

	private static final long serialVersionUID = -3675509507174399252L;
	
	/**
	 * Package-private and handed out directly by the getters, so callers share and can change this
	 * map.
	 */
	Map<Timestamp, VectornumericElements> elementsMap = new TreeMap<Timestamp, VectornumericElements>();
	
	/* (non-Javadoc)
	 * @see cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet#addVectornumericElements(java.sql.Timestamp, cern.accdm.timeseries.access.domain.metadata.VectornumericElements)
	 */
	@Override
	public void addVectornumericElements(Timestamp validSinceUTC, VectornumericElements elements) {
		// A second layout for the same timestamp replaces the first.
		elementsMap.put(validSinceUTC, elements);
	}

	/* (non-Javadoc)
	 * @see cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet#getVectornumericElements()
	 */
	@Override
	public Map<Timestamp, VectornumericElements> getVectornumericElements() {
		return elementsMap;
	}

	/* (non-Javadoc)
	 * @see cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet#getVectornumericElements(java.sql.Timestamp)
	 */
	@Override
	public VectornumericElements getVectornumericElements(Timestamp referenceTimeUTC) {
		Timestamp key = null;
		// Keeps the last key not after the reference time and stops at the first later one; with
		// keys 10:00 and 12:00, a reference of 11:00 picks 10:00, 12:00 picks 12:00 and 09:00
		// finds none.
		for (Timestamp t : elementsMap.keySet()) { 
			if (referenceTimeUTC.after(t) || referenceTimeUTC.equals(t)) { 
				key = t;
			} else { 
				break; 
			} 
		}
		// Null when the map is empty or the reference time is before every key.
		return key == null ? null : elementsMap.get(key);
	}

	/* (non-Javadoc)
	 * @see cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet#size()
	 */
	@Override
	public int size() {
		return elementsMap.size();
	}

	/* (non-Javadoc)
	 * @see cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet#getTimestamps()
	 */
	@Override
	public Set<Timestamp> getTimestamps() {
		return elementsMap.keySet();
	}

}
