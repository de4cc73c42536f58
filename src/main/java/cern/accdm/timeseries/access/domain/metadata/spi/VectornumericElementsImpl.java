package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.VectornumericElements;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Vectornumeric elements
 *
 */
public class VectornumericElementsImpl implements VectornumericElements, Serializable {

	private static final long serialVersionUID = 5206784144453236850L;
	/**
	 * Sorted by index, so iterator() yields ascending indices. Adding an index that already exists
	 * replaces its name.
	 */
	private Map<Integer, String> elements = new TreeMap<Integer, String>();
	
	public void addElement(Integer elementIndex, String elementName) {
		elements.put(elementIndex, elementName);
	}

	/**
	 * @return the number of elements
	 */
	public int size() {
		return elements.size();
	}
	
	/**
	 * @return the Iterator over the elements 
	 */
	public Iterator<Map.Entry<Integer, String>> iterator() {
		return elements.entrySet().iterator();
	}

	/**
	 * @param elementName name to find
	 * @return index correspondent to the given element name
	 */
	public int getElementIndex(String elementName){
		Map.Entry<Integer, String> elementEntry;
		// initialize to -1, if element not found return -1
		int elementIndex = -1;
		// When a name appears under several indices, the loop stops at the lowest one. A name that
		// is absent skips the scan and leaves -1.
		if(elements.containsValue(elementName)){
			Iterator iterator = elements.entrySet().iterator();
	        while (iterator.hasNext()) {
	        	elementEntry = (Map.Entry)iterator.next();
	            if (elementEntry.getValue().equals(elementName)) {
	            	elementIndex = elementEntry.getKey();
	            	break;
	            }
	        }
	    }
		return elementIndex;
	}

    /**
     * @param elementIndex the index of the element to return
     * @return the element which has as index the passed elementIndex parameter otherwise null
     */
	public String getElementName(int elementIndex) {
		// The int is boxed for the lookup. An index never added gives null.
		return elements.get(elementIndex);
	}
}
