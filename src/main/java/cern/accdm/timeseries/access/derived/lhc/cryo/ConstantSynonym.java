package cern.accdm.timeseries.access.derived.lhc.cryo;

/**
 * The synonym of the constants
 *
 */

public enum ConstantSynonym {

	/**
	 * Names are case-sensitive: R and r are different constants.
	 */
	QS, R, KVMAX, D, S, r, nc, L

}
