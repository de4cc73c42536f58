package cern.accdm.timeseries.access.derived.lhc.cryo;

/**
 * The synonym of the variables
 *
 */

public enum VariableSynonym {
	
	/**
	 * These are the keys for CoolingLoopDefinition.getVariableInfo lookups.
	 */
	QEH, T1, T2, T3, OPERCENT, P1, P3, P4

}
