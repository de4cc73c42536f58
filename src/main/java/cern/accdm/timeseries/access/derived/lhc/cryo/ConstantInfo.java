/*
 * Pairs a numeric constant value with its synonym.
 */
package cern.accdm.timeseries.access.derived.lhc.cryo;

public interface ConstantInfo {

	public double getValue();

	public ConstantSynonym getConstantSynonym();

}
