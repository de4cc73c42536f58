/*
 * Supplies cooling loop definitions by name and fills maps that relate loops to variable names and
 * to constant values.
 */
package cern.accdm.timeseries.access.derived.lhc.cryo;

import cern.accdm.timeseries.access.domain.metadata.Variable;

import java.util.Map;

/**
 * Provides cooling loop definitions
 *
 */
public interface CoolingLoopDefinitionProvider {
	
	public CoolingLoopDefinition getCoolingLoopDefinition(final String coolingLoopName);
	
	public void fillLoop2VariablesMap(final Map<String, String> loop2VariablesMap, Variable variable);

	public void fillLoop2ConstantsMap(final Map<String, Double> loop2ConstantsMap, Variable variable);
	
	
}
