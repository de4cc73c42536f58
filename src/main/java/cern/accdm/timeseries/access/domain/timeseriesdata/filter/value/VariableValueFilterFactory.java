package cern.accdm.timeseries.access.domain.timeseriesdata.filter.value;

import cern.accdm.timeseries.access.domain.metadata.Variable;

/**
 * The purpose of a VariableValueFilterFactory is to create a VariableValueFilterProperties.
 *
 */
public interface VariableValueFilterFactory {
	/**
	 * Returns the filter properties that addVariableFilter registered for this variable.
	 */
	VariableValueFilterProperties getValueFilterProperties(Variable variable);

    void addVariableFilter(Variable variable, VariableValueFilterProperties filterProperties);
}
