package cern.accdm.timeseries.access.domain.timeseriesdata.filter.value;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;

/**
 * The purpose of a VariableValueFilterProperties is to specify what kind of filter is governing 
 * a value filter on a Variable.
 *
 */
public interface VariableValueFilterProperties
{
    FilterValue getFilter();
    
    VectorElementsFilterSelection getFilterVectorElements();

    void setFilter(FilterValue FilterValue);

    void setVectorElementSelection(VectorElementsFilterSelection filterVectorElements);
    
    /**
     * The array is stored as given. The typed getters convert each element when they are called.
     */
    void setValues(Object[] value);
    
	/**
	 * Fails if any element is not a Double. The string form needs every element non-null.
	 */
	Double[] getNumericValues();

	String[] getStringValues();

	Object[] getValues();
}
