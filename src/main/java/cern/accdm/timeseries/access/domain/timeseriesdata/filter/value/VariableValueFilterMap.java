/*
 * Declares a lookup from a Variable to its value-filter properties, with methods to store an
 * entry, fetch it and test whether one exists.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.filter.value;

import cern.accdm.timeseries.access.domain.metadata.Variable;

public interface VariableValueFilterMap {
	VariableValueFilterProperties getValueFilterProperties(Variable variable);
	void addVariableFilter(Variable variable,VariableValueFilterProperties filterProperties);
	boolean containsVariable(Variable var);
}
