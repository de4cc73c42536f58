package cern.cmw.directory.client;

import java.util.Arrays;
import java.util.List;

/**
 * Abstract factory for creating various kinds of Info objects from message lines. This factory also build the msg to be
 * send in order to obtain the Info objects associated with the names.
 */
abstract class InfoFactory<T> {

	/** JVM switch to enable/disable the cache */
	private static final String SYS_PROP_USE_CACHE = "cmw.directory.useCache";

	private static final String SYS_PROP_RESOLUTION_KEY = "cmw.nameresolution";

	/**
	 * If not null, this property is sent to the Directory Server as the '@direct' hint of get-device-info requests.
	 */
	private static final String DIRECT_SERVERS = System.getProperty("cmw.direct");

	private static boolean PREFER_PROXY;

	/** Whether or not to use a cache for storing the info */
	private static boolean USE_CACHE;

	private final String cmdName;
	final Cache<T> cache;

	static {
		// Caching is on by default. Once the property is set, only "true" (in any case) keeps it
		// on.
		if (System.getProperty(SYS_PROP_USE_CACHE) != null) {
			USE_CACHE = Boolean.getBoolean(SYS_PROP_USE_CACHE);
		} else {
			USE_CACHE = true;
		}

		if (System.getProperty(SYS_PROP_RESOLUTION_KEY) != null) {
			// Any value other than "direct" keeps @prefer-proxy.
			PREFER_PROXY = !System.getProperty(SYS_PROP_RESOLUTION_KEY).equals("direct");
		} else {
			PREFER_PROXY = true;
		}
	}

	/**
	 * The static block above must run first. The constructor reads USE_CACHE, and before that
	 * block has run it would still be false, leaving cache null.
	 */
	static final InfoFactory<DeviceInfo> DEVICE = new InfoFactory<DeviceInfo>("get-device-info") {
		@Override
		DeviceInfo createInfo(String line) throws DirectoryException {
			// Answer line format is "device server location". A location containing a space would
			// break this split.
			String[] buf = line.split(" ");
			if (buf.length != 3) {
				throw new DirectoryException("CMW::DIR Malformed Directory Server answer: " + Arrays.toString(buf));
			}
			DeviceInfo device = new DeviceInfo(buf[0], buf[1], buf[2]);
			if (USE_CACHE) {
				cache.putValue(device.getDeviceName(), device);
			}

			return device;
		}

		@Override
		void addHints(StringBuilder msg) {
			msg.append("@client-info ").append(Directory.CLIENT_INFO).append("\n");
			if (PREFER_PROXY) {
				msg.append("@prefer-proxy\n");
			}
			if (DIRECT_SERVERS != null) {
				msg.append("@direct ").append(DIRECT_SERVERS).append("\n");
			}
		}

	};
	static final InfoFactory<ServerInfo> SERVER = new InfoFactory<ServerInfo>("get-server-info") {
		@Override
		ServerInfo createInfo(String line) throws DirectoryException {
			String[] buf = line.split(" ");
			if (buf.length != 2) {
				throw new DirectoryException("CMW::DIR Malformed Directory Server answer: " + Arrays.toString(buf));
			}
			ServerInfo server = new ServerInfo(buf[0], buf[1]);
			if (USE_CACHE) {
				cache.putValue(server.getServerName(), server);
			}

			return server;
		}

		@Override
		void addHints(StringBuilder msg) {
			msg.append("@client-info ").append(Directory.CLIENT_INFO).append("\n");
		}

	};

	InfoFactory(String cmdName) {
		this.cmdName = cmdName;
		// cache is null when caching is off. Every use is guarded by USE_CACHE.
		this.cache = USE_CACHE ? new Cache<T>(cmdName) : null;
	}

	String getCmdName() {
		return cmdName;
	}

	/**
	 * Every name is checked before anything is sent, so one malformed name fails the whole
	 * request.
	 */
	StringBuilder createMessage(List<String> names, List<T> cachedInfos) throws DirectoryException {
		/* Build the msg to send */
		StringBuilder msg = new StringBuilder(cmdName + "\n");

		addHints(msg);

		for (String name : names) {
			Directory.checkName(name);
			T info = null;
			if (USE_CACHE) {
				info = cache.getValue(name);
			}
			if (info == null) {
				msg.append(name + "\n");
			}
			// null holds the place of a name the server is asked for
			cachedInfos.add(info);
		}
		// A blank line ends the request.
		msg.append("\n");

		return msg;
	}

	abstract T createInfo(String line) throws DirectoryException;

	abstract void addHints(StringBuilder msg);

}
