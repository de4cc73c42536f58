package cern.cmw.directory.client;

import cern.accsoft.commons.util.Assert;

public class ServerInfo {

	private enum ServerState {
		UNKNOWN, BOUND, NOT_BOUND
	}

	private String serverName = null;
	private String serverLocation = null;
	private String endpoint = null;
	private Domain domain = null;
	private ServerState serverState = ServerState.UNKNOWN;

	/**
	 * The unknown marker is tested before checkName because its '*' characters fail NAME_REGEX.
	 * For that marker, serverLocation is never read and may be null.
	 */
	protected ServerInfo(String serverName, String serverLocation) throws DirectoryException {
		if (serverName.equals(Directory.UNKNOWN_SERVER)) {
			serverState = ServerState.UNKNOWN;
			return;
		}

		Directory.checkName(serverName);
		this.serverName = serverName;

		Assert.hasText(serverLocation, "CMW::DIR Server location is null or has no text");
		if (serverLocation.equals(Directory.NOT_BOUND_LOCATION)) {
			serverState = ServerState.NOT_BOUND;
			return;
		}

		if (serverLocation.contains(" ")) {
			throw new DirectoryException("CMW::DIR Server location is malformed: '" + serverLocation + "'");
		}

		for (Domain currDomain : Domain.values()) {
			if (serverLocation.startsWith(currDomain.getPrefix())) {
				domain = currDomain;
			}
		}
		if (domain == null) {
			throw new DirectoryException(
					"CMW::DIR Server location is malformed, unknown domain: '" + serverLocation + "'");
		}

		this.serverLocation = serverLocation;
		endpoint = serverLocation.substring(domain.getPrefix().length());
		serverState = ServerState.BOUND;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerLocation() {
		return serverLocation;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public Domain getDomain() {
		return domain;
	}

	public boolean isBound() {
		return serverState == ServerState.BOUND;
	}

	@Override
	public String toString() {
		return "ServerName=" + getServerName() + ", ServerLocation=" + getServerLocation();
	}

	public static ServerInfo createRDA(String serverName, String IOR) throws DirectoryException {
		return new ServerInfo(serverName, Domain.RDA + "://" + IOR);
	}

	public static ServerInfo createRDA3(String serverName, String target) throws DirectoryException {
		return new ServerInfo(serverName, Domain.RDA3 + "://" + target);
	}

	public static ServerInfo createJAPC(String serverName, String URL) throws DirectoryException {
		return new ServerInfo(serverName, Domain.JAPC + "://" + URL);
	}

	public static ServerInfo createYAMI(String serverName, String target) throws DirectoryException {
		return new ServerInfo(serverName, Domain.YAMI + "://" + target);
	}

	public static ServerInfo createSNMP(String serverName, String target) throws DirectoryException {
		return new ServerInfo(serverName, Domain.SNMP + "://" + target);
	}

	public static ServerInfo createRMI(String serverName, String target) throws DirectoryException {
		return new ServerInfo(serverName, Domain.RMI + "://" + target);
	}

	/**
	 * Only name and location are hashed. Equal objects always share both, so adding serverState in
	 * equals keeps hash and equality consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((serverName == null) ? 0 : serverName.hashCode());
		result = prime * result + ((serverLocation == null) ? 0 : serverLocation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerInfo other = (ServerInfo) obj;
		if (serverName == null) {
			if (other.serverName != null)
				return false;
		} else if (!serverName.equals(other.serverName))
			return false;
		if (serverLocation == null) {
			if (other.serverLocation != null)
				return false;
		} else if (!serverLocation.equals(other.serverLocation))
			return false;
		if (serverState != other.serverState)
			return false;
		return true;
	}

	public static enum Domain {

		RDA("rda", "rda://"), RDA3("rda3", "rda3://"), JAPC("japc", "japc://"), YAMI("yami", "yami://"),
		SNMP("snmp", "snmp://"), RMI("rmi", "rmi://");

		private final String name;
		private final String prefix;

		Domain(String name, String prefix) {
			this.name = name;
			this.prefix = prefix;
		}

		public String getName() {
			return name;
		}

		public String getPrefix() {
			return prefix;
		}

		@Override
		public String toString() {
			return name;
		}
	}

}
