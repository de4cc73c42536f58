package cern.accdm.timeseries.access.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An implementation of the {@link Comparator} interface to compare
 * strings in a case insensitive way.
 */
public class CaseInsensitiveStringComparator implements Comparator<String> , Serializable {

	private static final long serialVersionUID = -1805289760039678L;

	@Override
	public int compare(String o1, String o2) {
		// Both strings are upper-cased before comparing, so "abc" and "ABC" compare equal. A null
		// argument throws NullPointerException.
		return o1.toUpperCase().compareTo(o2.toUpperCase());
	}

}
