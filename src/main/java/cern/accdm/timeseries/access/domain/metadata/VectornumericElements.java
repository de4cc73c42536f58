/*
 * Maps element indexes to names both ways, iterable as index-to-name entries.
 */
package cern.accdm.timeseries.access.domain.metadata;

public interface VectornumericElements extends Iterable<java.util.Map.Entry<Integer, String>> {
	
	
	public int getElementIndex(String elementName);
	
	public String getElementName(int index);
	
	public int size();
	

}
