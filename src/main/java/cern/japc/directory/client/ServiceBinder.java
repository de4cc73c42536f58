/*
 * Writes JAPC service entries into CCDB. bind adds an entry only when none exists for the service
 * name, update replaces one only when it exists, and both store it through Directory.bind. main
 * reads one entry, changes the serviceUrl of its first configuration and writes it back through
 * update.
 */
package cern.japc.directory.client;

import cern.cmw.directory.client.Directory;
import cern.cmw.directory.client.DirectoryException;
import cern.cmw.directory.client.OperationFailedException;
import cern.cmw.directory.client.ServerInfo;
import cern.japc.directory.client.spi.ServerInfoUtil;

import java.util.Properties;

public class ServiceBinder {

	public static void main(String[] args) throws Exception {
		ServerInfo toUpdate = Directory.getInstance().getServerInfo("meta_linac4");

		Properties props[] = ServerInfoUtil.getProperties(toUpdate);
		props[0].setProperty("serviceUrl", "rmi://metaserver.example:1198/RMI-IncaMetaDeviceFacade");

		// Re-encoding throws IllegalArgumentException if the configurations disagree on
		// serviceName or if the encoded text is longer than 990 characters.
		ServerInfo updated = ServerInfoUtil.getServerInfo(props);
		update(updated);
	}

	@SuppressWarnings("deprecation")
	public static void bind(Properties props) throws OperationFailedException, DirectoryException {
		String serviceName = props.getProperty("serviceName");
		if (Directory.getInstance().getServerInfo(serviceName).getServerLocation() != null) {
			throw new IllegalArgumentException("Service already exists. Please use update() !");
		}

		Directory.getInstance().bind(ServerInfoUtil.getServerInfo(new Properties[] { props }));
	}

	public static void update(ServerInfo updated) throws OperationFailedException, DirectoryException {
		if (Directory.getInstance().getServerInfo(updated.getServerName()).getServerLocation() == null) {
			throw new IllegalArgumentException("Service does not exist. Please use bind() !");
		}

		Directory.getInstance().bind(updated);
	}

}
