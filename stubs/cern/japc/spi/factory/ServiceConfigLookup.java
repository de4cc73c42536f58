/*
 * Stand-in for cern.japc.spi.factory.ServiceConfigLookup of the device-parameter library (JAPC), which is not
 * here: the plug-in interface through which the library finds the configurations of a named service.
 * Only the member its implementations here use.
 */
package cern.japc.spi.factory;

import java.util.Properties;

public interface ServiceConfigLookup {

	/**
	 * @param serviceName the service to look up
	 * @return the service's configurations, one Properties each (key-value pairs); empty when none is found
	 */
	Properties[] getConfig(String serviceName);
}
