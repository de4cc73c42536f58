/*
 * Pairs a variable name with its synonym.
 */
package cern.accdm.timeseries.access.derived.lhc.cryo;

public interface VariableInfo {

	public String getVariableName();

	public VariableSynonym getVariableSynonym();

}
