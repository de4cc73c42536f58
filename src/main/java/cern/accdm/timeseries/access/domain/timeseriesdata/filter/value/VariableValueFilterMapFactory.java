package cern.accdm.timeseries.access.domain.timeseriesdata.filter.value;

import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.spi.VariableValueFilterMapImpl;

/** 
 * Factory class to instantiate an empty VariableValueFilterMapImpl (domain and spi tiers).
 *
 */
public class VariableValueFilterMapFactory {
	/**
	 * Each call returns a new, empty map, so callers never share an instance.
	 */
	public static VariableValueFilterMap createVariableValueFilterMap() {
		return new VariableValueFilterMapImpl();
	}
}
