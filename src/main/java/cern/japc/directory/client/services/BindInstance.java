package cern.japc.directory.client.services;

import cern.cmw.directory.client.Directory;
import cern.cmw.directory.client.DirectoryException;
import cern.cmw.directory.client.OperationFailedException;
import cern.cmw.directory.client.ServerInfo;

import java.util.HashMap;
import java.util.Properties;

public abstract class BindInstance {

	public static HashMap<String, BindInstance> globalList = new HashMap<String, BindInstance>();

	public boolean checkExisting() throws OperationFailedException, DirectoryException {
		System.out.println("Asking for " + getClass().getSimpleName());
		// The subclass's simple name is used as the server name, so each subclass maps to the
		// entry of that name.
		ServerInfo i = Directory.getInstance().getServerInfo(getClass().getSimpleName());
		System.out.println(i);
		if (getServerInfo().equals(i)) {
			return true;
		}
		return false;
	}

	public abstract Properties getServerInfo();

	@Override
	public String toString() {
		// String concatenation gives "null" instead of throwing when getServerInfo() returns null.
		return getServerInfo() + "";
	}

}
