package cern.accdm.timeseries.access.domain.metadata;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

/**
 * A small container for vectornumeric elements over time.
 * 
 * */
public interface VectornumericElementsSet {
	
	
	/**
	 * Element sets are keyed by the timestamp from which they apply. getTimestamps and the lookup
	 * by time work from these keys.
	 */
	public void addVectornumericElements(Timestamp validityStart,VectornumericElements vectornumericElements);
	
	/**
	 * 
	 * @return A Map containing the elements belonging to different
	 * time frames.
	 */	
	public Map<Timestamp,VectornumericElements> getVectornumericElements();
	
	/**
	 * Looks up the validity of the vectornumeric elements and returns the
	 * elements that were valid at the time of the given timestamp.   
	 * 
	 * @param timestamp Actual timestamp.
	 * @return The VectornumericElements that have been valid at that time.
	 */
	public VectornumericElements getVectornumericElements(Timestamp timestamp);
	
	
	/**
	 * Returns all available timestamps in this container.
	 * 
	 * @return The timestamps in this container.
	 */
	public Set<Timestamp>getTimestamps();
	
	/**
	 * Returns the number of timestamps in this container.
	 * 
	 * @return The number of timestamps inside the set.
	 */
	public int size();

}
