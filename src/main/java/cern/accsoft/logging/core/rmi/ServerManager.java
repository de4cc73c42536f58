package cern.accsoft.logging.core.rmi;

import java.util.List;

/**
 * Creates {@link RemoteServer}
 *
 */
public interface ServerManager {

	/**
	 * @param url Url of the discovery server
	 * @param services Services published by the discovery server
	 * @return a {@link RemoteServer} representing a proxy for the given services
	 */
	RemoteServer createRemoteServerFor(String url, List<BusinessServiceDescriptor> services);

}
