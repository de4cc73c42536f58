/*
 * List of derivations that sorts itself in place by version and builds filtered copies by creation
 * time.
 */
package cern.accdm.timeseries.access.domain.deriveddata.spi;

import cern.accdm.timeseries.access.domain.deriveddata.Derivation;
import cern.accdm.timeseries.access.domain.deriveddata.DerivationSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DerivationSetImpl extends ArrayList<Derivation> implements DerivationSet {
	
	private static final long serialVersionUID = -4303648122074731210L;
	
	private static Comparator<Derivation> VERSION_NUMBER_ASCENDING = new Comparator<Derivation>() {
        public int compare(Derivation d1, Derivation d2) {
            return d1.getVersion().compareTo(d2.getVersion());
        }
    };
	
	/**
	 * Negating the ascending result reverses the order; for versions 3, 1 and 2 the ascending sort
	 * gives 1, 2, 3 and this one gives 3, 2, 1.
	 */
	private static Comparator<Derivation> VERSION_NUMBER_DESCENDING = new Comparator<Derivation>() {
        public int compare(Derivation d1, Derivation d2) {
            return VERSION_NUMBER_ASCENDING.compare(d1, d2) * -1;
        }
    };

	public void sortByVersionNumberAscending() {
		Collections.sort(this, VERSION_NUMBER_ASCENDING);
	}

	public void sortByVersionNumberDescending() {
		Collections.sort(this, VERSION_NUMBER_DESCENDING);
	}

	/**
	 * Only derivations created strictly before the timestamp are kept, so one created at exactly
	 * that instant is dropped; the result is a new list in the current order and this list is left
	 * unchanged.
	 */
	public DerivationSet subSetCreatedBefore(Timestamp timestamp) {
		DerivationSetImpl derivations = new DerivationSetImpl();
		for (Derivation derivation : this) {
			if (derivation.createdOn().before(timestamp)) {
				derivations.add(derivation);
			}
		}
		return derivations;
	}

}
