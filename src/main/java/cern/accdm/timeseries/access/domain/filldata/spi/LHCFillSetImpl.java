package cern.accdm.timeseries.access.domain.filldata.spi;

import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.filldata.LHCFillSet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Implementation of the LHCFillSet interface using a TreeMap.
 * TreeMap allows to order by the natural ascending order of the keys
 * 
 * */
public class LHCFillSetImpl extends TreeMap<Integer,LHCFill> implements Serializable,LHCFillSet{
	/**
	 * Keyed by fill number, so iteration is in ascending fill number order whatever the insertion
	 * order.
	 */
	private static final long serialVersionUID = -1949126889036948444L;
	/**
	 * Adds the LHCFill to the set. The keys used are fill numbers
	 * */
	@Override
	public void addLHCFill(LHCFill lhcFill) {
		// A fill with a number already present replaces the earlier fill, so the set holds at most
		// one fill per number.
		this.put(lhcFill.getFillNumber(),lhcFill);
		
	}
	
	/**
	 * Permits to know if a fill is contained in the set.
	 * */
	@Override
	public boolean containsLHCFill(int fillNumber){
		return this.containsKey(fillNumber);
	}

	@Override
	public Iterator<LHCFill> iterator() {
		return this.values().iterator();
	}

	@Override
	public int[] getFillNumbers() {
		// The array length equals size(). Values come in ascending key order: fills added as 7, 3,
		// 5 give {3, 5, 7}.
		int i=0;
		int[] fillNumbers=new int[this.size()];
		
		Iterator<LHCFill> iter=this.iterator();
		LHCFill currentFill;
		while (iter.hasNext()){
			currentFill=iter.next();
			fillNumbers[i++]=currentFill.getFillNumber();
		}
		return fillNumbers;
	}

	@Override
	public LHCFill getLHCFill(int fillNumber) {
		// Returns null when no fill has this number.
		return this.get(fillNumber);
	}

}
