/*
 * Collection of variable lists that can be looked up by name or numeric id, listed by name,
 * counted, iterated over and removed by name.
 */
package cern.accdm.timeseries.access.domain.metadata;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface VariableListSet {
	
	
	public void addVariableList(VariableList variableList);
	
	public VariableList getVariableList(String variableListName);
	
	public VariableList getVariableList(int variableListId);
	
	public int getVariableListCount();
	
	public Set<String> getVariableListNames();
	
	public Collection<VariableList> getVariableLists();
	
	/**
	 * Ids come back as long values even though VariableList ids are int.
	 */
	public long[] getVariableListIds();
	
	public boolean containsVariableList(String variableListName);
	
	public Iterator<VariableList> iterator();
	
	public boolean removeVariableList(String varListName);
	
	public void removeAllVariableLists();
	
	public int size();
	
	public Collection<VariableList> values();
	
}
