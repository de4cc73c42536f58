package cern.accsoft.logging.core.rmi;

import java.util.Set;

/**
 * Returns a corresponding service implementation
 *
 *
 */
public interface ServerScheduler {

	/**
	 * Selects one implementation of the service from a list of remote servers
	 *
	 * @param servers list of remote servers
	 * @param clazz the service class
	 * @return a service implementation of the given class
	 */
	<T extends BusinessService> T getServiceFrom(final Set<RemoteServer> servers, final Class<T> clazz);

	/**
	 * signals that the given remote server should not be selected again until
	 * {@link #releaseCurrentlyUsedServers()} is called
	 *
	 * @param remoteServer
	 */
	void markServerAsUsed(RemoteServer remoteServer);

	/**
	 * clears the state of the current scheduler. Should be called after each service invocation
	 */
	void releaseCurrentlyUsedServers();

}
