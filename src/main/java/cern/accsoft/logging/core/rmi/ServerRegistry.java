package cern.accsoft.logging.core.rmi;

import java.util.List;

/**
 * Service provider. It's main responsibility is to look for available discovery servers and
 * publish their services to the end-user.
 *
 */
public interface ServerRegistry {

	/**
	 * Retrieve the services provided by the discovery server found at the given url.
	 *
	 * @param url Url of a discovery server
	 */
	<T extends BusinessService> void registerServicesFor(final String url);

	/**
	 * Returns a service implementation
	 *
	 * @param clazz the service class for which to retrieve a service implementation
	 * @return a service implementation
	 */
	<T extends BusinessService> T getServiceFor(final Class<T> clazz);

    /**
     * @param clazz the service class for which we want all service implementations
     * @return all service implementations of the given service class
     */
    <T extends BusinessService> List<T> getAllServices(final Class<T> clazz);

}
