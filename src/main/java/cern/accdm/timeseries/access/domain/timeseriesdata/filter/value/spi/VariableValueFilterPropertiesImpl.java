package cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.spi;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterProperties;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *         The VariableValueFilterPropertiesImpl class contains information about the filter
 *         {@link FilterValue} that is performed for specific Variable. It
 *         also stores the values that are selected.
 */
public class VariableValueFilterPropertiesImpl
	extends 
		Hashtable<Variable, VariableValueFilterProperties> 
	implements
		VariableValueFilterProperties 
{
    private static final long serialVersionUID = 2548265142576534063L;

    private FilterValue filter = null;
    private VectorElementsFilterSelection filterVectorElements = null;

    private Object[] values = null;

    /**
     * Empty (default) constructor
     */
    public VariableValueFilterPropertiesImpl() {
        // All fields start null. getNumericValues, getStringValues and toDBString need setValues
        // first, otherwise they throw NullPointerException.
        this(null, null, null);
    }

    /**
     * Constructor
     *
     * @param filter
     *            Type of filter from {@link FilterValue}
     * @param filterVectorElements
     *            Selection of the vector elements the filter applies to
     * @param values
     *            Values used by the filter
     */
    public VariableValueFilterPropertiesImpl(FilterValue filter, VectorElementsFilterSelection filterVectorElements, Object[] values) {
        this.filter = filter;
        this.filterVectorElements = filterVectorElements;
        this.values = values;
    }

    /**
     * Returns the filter (= a comparison operation, like "=", "<" or ">") contained in the filter condition. 
     */
    public FilterValue getFilter() {
        return filter;
    }

    /**
     * Set the filter (= a comparison operation, like "=", "<" or ">") for the current variable filter.
     * @param filter
     */
    public void setFilter(FilterValue filter) {
        this.filter = filter;
    }

    /**
     * Gets the filter for vector elements
     * @return filter for vector elements
     */
	public VectorElementsFilterSelection getFilterVectorElements() {
		return filterVectorElements;
	}

	/**
     * Set the filter for vector elements.
     * @param filterVectorElements
     */
	public void setFilterVectorElements(
			VectorElementsFilterSelection filterVectorElements) {
		this.filterVectorElements = filterVectorElements;
	}

	/**
	 * Every element must be a Double or null, or the cast throws ClassCastException. The result is
	 * a new array, so changing it leaves the stored values alone.
	 */
	public Double[] getNumericValues() {
		Double[] numericValues = new Double[values.length];
		int i = 0;
		for (Object value : values)
			numericValues[i++] = (Double) value;
		return numericValues;
	}

	/**
	 * Every element must be non-null, since toString is called on each.
	 */
	public String[] getStringValues() {
		String[] stringValues = new String[values.length];
		int i = 0;
		for (Object value : values)
			stringValues[i++] = value.toString();
		return stringValues;
	}

	/**
     * Set the values of the filter.
     * @param values
     */
	public void setValues(Object[] values) {
		this.values = values;
	}

	/**
     * Set the filter for vector elements.
     * @param filterVectorElements
     */
	public void setVectorElementSelection(
			VectorElementsFilterSelection filterVectorElements) {
		this.filterVectorElements = filterVectorElements;		
	}

	public Object[] getValues() {
		return values;
	}
	
	/**
	 * Reads the '_'-separated form: the vector selection name, then the filter name. Each token
	 * must match an enum constant name or valueOf throws IllegalArgumentException. A string with
	 * fewer than two tokens throws NoSuchElementException.
	 */
	public void setAttributesWithDBStrings(String string) {		
		Object keys;
		StringTokenizer st =  new StringTokenizer(string,"_");	
		keys = st.nextElement();
		filterVectorElements = (keys == null)?null:VectorElementsFilterSelection.valueOf((String)keys);
		keys = st.nextElement();
    	filter = (keys == null)?null:FilterValue.valueOf((String)keys);
    	keys = st.hasMoreElements() ? st.nextElement() : null;
	}
	/**
	 * Writes selection_filter_values, with values joined by commas. For example, values {1.0, 2.5}
	 * give the tail "1.0,2.5".
	 */
	public String toDBString() {
		String vs = "";
		for (Object value:values)  {
			vs+= value + ",";
		}
		// Drops the trailing comma the loop adds after the last value.
		if (vs.length() > 0)
			vs = vs.substring(0,vs.length() - 1);
		return filterVectorElements + "_" + filter + "_" + vs;
	}
}
