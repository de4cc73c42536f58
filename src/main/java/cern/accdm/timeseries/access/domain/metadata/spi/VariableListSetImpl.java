/*
 * Keeps variable lists in a sorted map keyed by each list's name and ordered by the comparator
 * passed to the constructor, so lookup, containment and removal all match names through that
 * comparator. Adding a list whose name compares equal to an existing key replaces the earlier
 * list.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableListSet;
import cern.accdm.timeseries.access.util.CaseInsensitiveStringComparator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VariableListSetImpl extends TreeMap<String, VariableList> implements Serializable, Cloneable, Map<String, VariableList>,
		VariableListSet {

	private static final long serialVersionUID = -590798481059170406L;
	protected static final Log LOGGING = LogFactory.getLog(VariableListSetImpl.class);
	
	public VariableListSetImpl(){
		super(new CaseInsensitiveStringComparator());
	}
	
	@Override
	public VariableList getVariableList(String listName) {
		return this.get(listName);
	}

	@Override
	public VariableList getVariableList(int idx) {
		// Copies the values into a new array on each call, so the index follows key order; an
		// index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
		return (VariableList)this.values().toArray()[idx];
	}

	@Override
	public int getVariableListCount() {
		return this.size();
	}

	@Override
	public Set<String> getVariableListNames() {
		return this.keySet();
	}

	@Override
	public Collection<VariableList> getVariableLists() {
		return this.values();
	}

	@Override
	public long[] getVariableListIds() {
		// The ids come out in key order, matching the indexes used by getVariableList(int).
		long[] ids = new long[this.size()];
		Iterator<VariableList> iterator = this.values().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			ids[i] = iterator.next().getVariableListId();
			i++;
		}
		return ids;
	}

	@Override
	public void addVariableList(VariableList variableList) {
		// The key is the list's name at insertion time; renaming the list later does not re-key
		// its entry.
		this.put(variableList.getVariableListName(), variableList);
	}

	@Override
	public boolean containsVariableList(String listName) {
		return this.keySet().contains(listName);
	}

	@Override
	public Iterator<VariableList> iterator() {
		return this.values().iterator();
	}

	@Override
	public boolean removeVariableList(String listName) {
		boolean removed = false;
		// The containment check lets the result report whether a list was actually removed.
		if (containsVariableList(listName)){
			this.remove(listName);
			removed = true;
		}
		
		return removed;
	}

	@Override
	public void removeAllVariableLists() {
		this.clear();
	}

}
