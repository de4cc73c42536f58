/*
 * Iterable group of fills that can be added to and looked up by fill number.
 */
package cern.accdm.timeseries.access.domain.filldata;

import java.io.Serializable;

public interface LHCFillSet extends Iterable<LHCFill>, Serializable {

	void addLHCFill(LHCFill lhcFill);
	
	boolean containsLHCFill(int fillNumber);
	
	int[] getFillNumbers();
	
	LHCFill getLHCFill(int fillNumber);
	
	int size();

}
