package cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.spi;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterMap;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterProperties;

import java.util.Hashtable;

/**
 * The VariableValueFilterMapImpl extends Hashtable and is used to store VariableValueFilterProperties objects instances
 * which are to be used when filtering by value is enabled.
 * This could be extended object map for other properties regarding other type of filters.
 */
public class VariableValueFilterMapImpl 
	extends Hashtable<String,VariableValueFilterProperties> 
	implements VariableValueFilterMap {

	private static final long serialVersionUID = -3227259186555965218L;

	/**
	 * Entries are keyed by variable name, so a second filter for the same name replaces the first.
	 * Hashtable rejects null keys and values, so a null name or null properties throws
	 * NullPointerException.
	 */
	public void addVariableFilter(Variable var, VariableValueFilterProperties filterProperties) {
		put(var.getVariableName(), filterProperties);		
	}

	/**
	 * Returns null when no filter was added under this variable's name.
	 */
	public VariableValueFilterProperties getValueFilterProperties(Variable var) {
		return get(var.getVariableName());
	}

	public boolean containsVariable(Variable var) {
		return( this.containsKey(var.getVariableName()));
	}

	public void setAttributesWithDBStrings(String string) {
	}

	public String toDBString() {
		return "";
	}
}
