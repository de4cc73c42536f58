package cern.accdm.timeseries.access.domain.timeseriesdata.filter.value;

import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.spi.VariableValueFilterPropertiesImpl;

/** 
 * Factory class to instantiate an empty VariableValueFilterProperties (domain and spi tiers).
 *
 */
public class VariableValueFilterPropertiesFactory {
	/**
	 * Returns a new instance whose filter, vector selection and values are all null.
	 */
	public static VariableValueFilterProperties createVariableValueFilterProperties() {
		return new VariableValueFilterPropertiesImpl();
	}
}
