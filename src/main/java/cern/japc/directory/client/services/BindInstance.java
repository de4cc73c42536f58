/*
 * Base for services described by one Properties configuration, stored in CCDB under the subclass's
 * simple name. checkExisting fetches that entry and reports whether it matches getServerInfo().
 * globalList is a static map shared by all subclasses.
 */
package cern.japc.directory.client.services;

import cern.cmw.directory.client.Directory;
import cern.cmw.directory.client.DirectoryException;
import cern.cmw.directory.client.OperationFailedException;
import cern.cmw.directory.client.ServerInfo;
import cern.japc.directory.client.spi.ServerInfoUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public abstract class BindInstance {

	public static HashMap<String, BindInstance> globalList = new HashMap<String, BindInstance>();

	public boolean checkExisting() throws OperationFailedException, DirectoryException {
		System.out.println("Asking for " + getClass().getSimpleName());
		// The name comes from the runtime class, so subclasses with the same simple name look up
		// the same entry.
		ServerInfo serverInfo = Directory.getInstance().getServerInfo(getClass().getSimpleName());
		System.out.println(serverInfo);
		// The entry exists when it is a JAPC entry holding exactly this instance's configuration.
		if (serverInfo.getDomain() == ServerInfo.Domain.JAPC
				&& Arrays.equals(ServerInfoUtil.getProperties(serverInfo), new Properties[] { getServerInfo() })) {
			return true;
		}
		return false;
	}

	public abstract Properties getServerInfo();

	@Override
	public String toString() {
		return getServerInfo() + "";
	}

}
