/*
 * Pairs a checked device name with the ServerInfo built from the server name and location, so the
 * constructor throws DirectoryException if the name or the location fails validation.
 */
package cern.cmw.directory.client;

public class DeviceInfo {

	private final String deviceName;
	private final ServerInfo serverInfo;

	protected DeviceInfo(String deviceName, String serverName, String serverLocation) throws DirectoryException {
		Directory.checkName(deviceName);
		this.deviceName = deviceName;
		this.serverInfo = new ServerInfo(serverName, serverLocation);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	@Override
	public String toString() {
		return getDeviceName() + " " + getServerInfo();
	}
}
