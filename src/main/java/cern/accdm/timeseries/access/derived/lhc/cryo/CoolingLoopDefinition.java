/*
 * Describes a named cooling loop through its variables and constants, each of which can be looked
 * up by synonym.
 */
package cern.accdm.timeseries.access.derived.lhc.cryo;

import java.util.Set;

/**
 * Defines a cooling loop. Holds informations
 * 
 *
 */
public interface CoolingLoopDefinition {

	public Set<VariableInfo> getVariableInfos();
	
	public VariableInfo getVariableInfo(VariableSynonym variableSynonym);

	public Set<ConstantInfo> getConstantInfos();
	
	public ConstantInfo getConstantInfo(ConstantSynonym constantSynonym);
	
	public String getCoolingLoopName();
	
}
