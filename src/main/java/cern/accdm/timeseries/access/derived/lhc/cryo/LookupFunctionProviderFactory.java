/*
 * Hands out a single lookup function provider, creating it on the first call and caching it in a
 * static map so that later calls return the same instance.
 */
package cern.accdm.timeseries.access.derived.lhc.cryo;

import cern.accdm.timeseries.access.derived.lhc.cryo.spi.LookupFunctionProviderClassBased;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LookupFunctionProviderFactory {

	private static final String CLASS_BASED_FACTORY = "ClassBasedFactory";
	
	
	private static Map<String, LookupFunctionProvider> factories = new LinkedHashMap<String, LookupFunctionProvider>();
	
	
	private LookupFunctionProviderFactory() {
		
	}
	
	public static LookupFunctionProvider getClassBasedProvider() {
		
		LookupFunctionProvider factory = factories.get(CLASS_BASED_FACTORY);
		
		if (factory == null) {
			factory = new LookupFunctionProviderClassBased();
			factories.put(CLASS_BASED_FACTORY, factory);
		}
		
		return factory;
	}
	
}
