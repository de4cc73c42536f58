/*
 * Collection of derivations that can be reordered by version number and filtered by creation time.
 */
package cern.accdm.timeseries.access.domain.deriveddata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;

public interface DerivationSet extends Serializable, Collection<Derivation> {

	void sortByVersionNumberAscending();

	void sortByVersionNumberDescending();

	DerivationSet subSetCreatedBefore(Timestamp timestamp);

}
