package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Defines an enum for the selection of a single element or all elements or the matched elements if the filter a vector
 */
public enum VectorElementsFilterSelection implements Serializable
{
	/**
	 * Enum constants serialize by name, so renaming one breaks stored values.
	 */
	SINGLE_ELEMENT, ALL_ELEMENTS, MATCHED_ELEMENTS;
}
