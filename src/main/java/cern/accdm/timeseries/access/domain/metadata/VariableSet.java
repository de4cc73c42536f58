/*
 * Iterable collection of variables that can be reached by name or by position. It offers views
 * grouped by kind (numeric, numeric status, vector numeric, string and fundamental) with a
 * matching contains check for each. External ids can be listed for all variables or for one data
 * source.
 */
package cern.accdm.timeseries.access.domain.metadata;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface VariableSet extends Iterable<Variable>{
	
	
	public void addVariable(Variable var);
	
	/** Get a variable with the given name. <code>null</code> if not found. */
	public Variable getVariable(String variableName);
	
	public Variable getVariable(int index);
	
	public int getVariableCount();
	
	public Set<String> getVariableNames();
	
	public Set<VariableDataType> getVariableDataTypes();
	
	public Collection<Variable> getVariables();
	
	public Collection<Variable> getNumericVariables();
	
	public Collection<Variable> getNumericStatusVariables();
	
	public Collection<Variable> getVectorNumericVariables();
	
	public Collection<Variable> getStringVariables();
	
	public Collection<Variable> getFundamentalVariables();
	
	/**
	 * Takes no data source, unlike getExternalIdsFor and Variable.getVariableExternalId, which
	 * both need one.
	 */
	public long[] getExternalIds();
	
	public boolean containsVariable(String variableName);
	
	public boolean containsNumericVariables();
	
	public boolean containsVectorNumericVariables();
	
	public boolean containsNumericStatusVariables();
	
	public boolean containsStringVariables();
	
	public boolean containsFundamentalVariables();
	
	@Override
	public Iterator<Variable> iterator();
	
	/**
	 * Removal goes by name, the same key used by getVariable(String) and containsVariable.
	 */
	public boolean removeVariable(String variableName);
	
	public void removeAllVariables();
	
	public int size();
	
	public long[] getExternalIdsFor(DatasourceIdentifier datasourceIdentifier);
}
