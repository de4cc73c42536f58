/*
 * Hands out a single cooling loop definition provider. It is created on the first call, stored in
 * a static map and reused afterwards, and the private constructor prevents instances of this
 * factory.
 */
package cern.accdm.timeseries.access.derived.lhc.cryo;

import cern.accdm.timeseries.access.derived.lhc.cryo.spi.CoolingLoopDefinitionProviderClassBased;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Factory to get a cooling loop definition source 
 * 
 *
 */
public final class CoolingLoopDefinitionProviderFactory {

	private static final String CLASS_BASED_FACTORY = "ClassBasedFactory";
	
	
	private static Map<String, CoolingLoopDefinitionProvider> factories = new LinkedHashMap<String, CoolingLoopDefinitionProvider>();
	
	
	private CoolingLoopDefinitionProviderFactory() {
		
	}
	
	
	public static CoolingLoopDefinitionProvider getClassBasedProvider() {
		
		CoolingLoopDefinitionProvider factory = factories.get(CLASS_BASED_FACTORY);
		
		// Only the first call finds no entry; every later call returns the cached instance.
		if (factory == null) {
			factory = new CoolingLoopDefinitionProviderClassBased();
			factories.put(CLASS_BASED_FACTORY, factory);
		}
		
		return factory;
	}
	
}
