package cern.cmw.directory.client;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.commons.util.proc.ProcUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CLIENT API to communicate with the CMW Directory Service
 * <p>
 * An instance of Directory communicates with a list of Directory Servers over TCP. It binds server names to server
 * locations and resolves device names and server names to their connection data (server name and server location).
 */
public final class Directory {

	/** Class logger */
	private static final Log LOG = LogFactory.getLog(Directory.class);

	/**
	 * Used inside a character class: '.', '-', '+', '_', letters and digits.
	 */
	private static final String SUPPORTED_CHARACTERS = "\\.\\-\\+_a-zA-Z0-9";

	/**
	 * The first character must be a letter or digit. "a.b-1" matches; "_x" and ".a" do not.
	 */
	private static final String NAME_REGEX = "[a-zA-Z0-9][" + SUPPORTED_CHARACTERS + "]*";

	/**
	 * Printable ASCII from space to '~'. Any other character is stripped from the application id.
	 */
	private static final String CLIENT_INFO_SUPPORTED_CHARACTERS = "\\x20-\\x7E";

	/** Used to separate hostname from port number */
	private static final String HOST_PORT_SEPARATOR = ":";

	/** Used to separate a Directory Server from another within the list */
	private static final String DIR_SERVER_SEPARATOR = ";";

	/** Default Directory Server instances */
	private static final String DIR_SERVERS_LIST_DEFAULT = "dir-host1.example" + HOST_PORT_SEPARATOR + "5021"
			+ DIR_SERVER_SEPARATOR + "dir-host2.example" + HOST_PORT_SEPARATOR + "5021";

	/** JVM option used to override the DIR_SERVERS_LIST_DEFAULT */
	private static final String SYS_PROP_DIR_SERVERS_LIST = "cmw.directory.list";

	/**
	 * If the system property 'cmw.redirection' is set, devices resolved to a server in the RDA domain are redirected
	 * to the server named by this property, that is, it overrides the connection informations obtained with the name
	 * resolution.
	 */
	private static final String REDIRECTION_SERVER = System.getProperty("cmw.redirection");

	static final String NOT_BOUND_LOCATION = "*NOT_BOUND*";
	static final String UNKNOWN_SERVER = "*UNKNOWN*";

	/**
	 * Static fields are set in textual order, so this constructor runs before CLIENT_INFO and the
	 * static block below. It must not read them. LOG must stay above this line because the
	 * constructor logs.
	 */
	private static final Directory INSTANCE = new Directory();

	/**
	 * Both in milliseconds. READ_TIMEOUT applies to each blocking read, not to the whole answer.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;

	/**
	 * Most names or bindings sent in one request. Longer lists go out as several requests.
	 */
	private static final int BIND_MAX = 5000;
	private static final int DEVICE_MAX = 1000;
	private static final int SERVER_MAX = 100;

	private final Collection<Server> directoryList = new ArrayList<Server>();

	/**
	 * Starts as "UNKNOWN" and is replaced by the static block only when an application id with
	 * text is found.
	 */
	static String CLIENT_INFO = "UNKNOWN";

	static {
		try {
            String appId = ProcUtils.getOfficialApplicationId();
            appId = appId != null ? appId.trim() : "";
            if (!appId.isEmpty()) {
	            appId = appId.replaceAll("[^" + Directory.CLIENT_INFO_SUPPORTED_CHARACTERS + "]", "");
	            Directory.CLIENT_INFO = appId;
            }
        } catch (Exception exc) {
			LOG.warn("CMW::DIR Failed to obtain ApplicationId using ProcUtils.getOfficialApplicationId()", exc);
		}
	}

	/**
	 * Default constructor
	 */
	private Directory() {
		String dirServersProperty = System.getProperty(SYS_PROP_DIR_SERVERS_LIST, DIR_SERVERS_LIST_DEFAULT);
		// Each entry must be exactly "host:port". An entry with no port or extra colons is logged
		// and skipped. If every entry is skipped, the list is empty: getInfo then fails with no
		// errors, and bind always throws.
		String[] dirServersArr = dirServersProperty.split(DIR_SERVER_SEPARATOR);
		for (String dirServer : dirServersArr) {
			String[] buf = dirServer.split(HOST_PORT_SEPARATOR);
			if (buf.length == 2) {
				try {
					directoryList.add(new Server(buf[0], buf[1]));
				} catch (NumberFormatException exc) {
					LOG.error("CMW::DIR Directory location '" + dirServer
							+ "' does not contains a valid port number (discarded): " + exc.getMessage());
				}
			} else {
				LOG.error("CMW::DIR Directory location '" + dirServer + "' is malformed (discarded)");
			}
		}
	}

	/**
	 * @return a list of Server instances that have been given at construction time
	 */
	public Collection<Server> getDirectoryList() {
		return Collections.unmodifiableCollection(directoryList);
	}

	/**
	 * Finds the server which binds the deviceName and returns name+location
	 *
	 * @param deviceName Device name
	 * @return The DeviceInfo object
	 *
	 * @throws OperationFailedException When the operation fails. The exception include a list of all exceptions, which
	 *                caused this fail
	 * @throws DirectoryException if the call fails
	 */
	public DeviceInfo getDeviceInfo(String deviceName) throws OperationFailedException, DirectoryException {
		Assert.hasText(deviceName, "CMW::DIR Device name is null or has no text");
		List<String> deviceNames = new ArrayList<String>();
		deviceNames.add(deviceName);
		// Exactly one name was asked for, so exactly one entry comes back, from the cache or from
		// a server.
		return getDeviceInfo(deviceNames).get(0);
	}

	/**
	 * Same as {@link #getDeviceInfo(String)}
	 *
	 * @param deviceNames Device names
	 * @return A list of DeviceInfo objects
	 *
	 * @throws OperationFailedException When the operation fails. The exception include a list of all exceptions, which
	 *                caused this fail
	 * @throws DirectoryException if the call fails
	 */
	public List<DeviceInfo> getDeviceInfo(List<String> deviceNames)
			throws OperationFailedException, DirectoryException {
		Assert.notNull(deviceNames, "CMW::DIR Device names list is null");

		/* Obtain server info */
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		for (List<String> subList : splitList(deviceNames, DEVICE_MAX)) {
			devices.addAll(getInfo(InfoFactory.DEVICE, subList));
		}

		/* Do we do redirection ? */
		if (REDIRECTION_SERVER == null) {
			return devices;
		}
		// The redirection target is resolved on every call and may throw. An unbound or unknown
		// target has a null location. It is replaced by NOT_BOUND_LOCATION so the DeviceInfo below
		// gets a valid location.
		ServerInfo server = getServerInfo(REDIRECTION_SERVER);
		String location = server.getServerLocation();
		if (location == null) {
			location = NOT_BOUND_LOCATION;
		}
		List<DeviceInfo> result = new ArrayList<DeviceInfo>(devices.size());
		for (DeviceInfo device : devices) {
			// Only RDA devices are redirected. Other domains and unbound devices (whose domain is
			// null) are returned unchanged.
			if (device.getServerInfo().getDomain() == ServerInfo.Domain.RDA) {
				result.add(new DeviceInfo(device.getDeviceName(), REDIRECTION_SERVER, location));
			} else {
				result.add(device);
			}
		}
		return result;
	}

	/**
	 * Finds the server which binds serverName and returns name+location
	 *
	 * @param serverName Server name
	 * @return A ServerInfo object
	 *
	 * @throws OperationFailedException When the operation fails. The exception include a list of all exceptions, which
	 *                caused this fail
	 * @throws DirectoryException if the call fails
	 */
	public ServerInfo getServerInfo(String serverName) throws OperationFailedException, DirectoryException {
		Assert.hasText(serverName, "CMW::DIR Server name is null or has no text");
		List<String> serverNames = new ArrayList<String>();
		serverNames.add(serverName);
		return getInfo(InfoFactory.SERVER, serverNames).get(0);
	}

	/**
	 * @see #getServerInfo(String)
	 * @param serverNames Server names
	 * @return A list of ServerInfo objects
	 *
	 * @throws OperationFailedException When the operation fails. The exception include a list of all exceptions, which
	 *                caused this fail
	 * @throws DirectoryException if the call fails
	 */
	public List<ServerInfo> getServerInfo(List<String> serverNames)
			throws OperationFailedException, DirectoryException {
		Assert.notNull(serverNames, "CMW::DIR Server names list is null");
		List<ServerInfo> result = new ArrayList<ServerInfo>();
		for (List<String> subList : splitList(serverNames, SERVER_MAX)) {
			result.addAll(getInfo(InfoFactory.SERVER, subList));
		}
		return result;
	}

	/**
	 * This method binds several serverNames to the serverLocation. It throws an exception if the bind fails on all
	 * Directory Servers.
	 *
	 * @param serverInfos Servers info to bind
	 * @throws OperationFailedException When the operation fails. The exception include a list of all exceptions, which
	 *                 caused this fail
	 * @see #bind(ServerInfo)
	 */
	public void bind(List<ServerInfo> serverInfos) throws OperationFailedException {
		Assert.notNull(serverInfos, "CMW::DIR Servers list to bind is null");
		// Batches are sent one after another. If a later batch fails, earlier batches stay bound.
		for (List<ServerInfo> batch : splitList(serverInfos, BIND_MAX)) {

			/* Build the msg to send */
			StringBuilder msg = new StringBuilder("bind\n");

			addBindHints(msg);

			for (ServerInfo serverInfo : batch) {
				msg.append(serverInfo.getServerName() + " " + serverInfo.getServerLocation() + "\n");
			}
			msg.append("\n");

			/* Send the msg to the servers and evaluate the answers */
			List<Exception> errors = new ArrayList<Exception>();
			// A bind goes to every directory server, not just the first. Success on any one of
			// them is enough.
			for (Server server : directoryList) {
				try {
					List<String> answer = send(msg, server.getInetAddress());
					// The answer must be OK (a single string)
					if (answer.size() != 1) {
						LOG.error("CMW::DIR Malformed Directory Server answer: " + Arrays.toString(answer.toArray()));
						throw new DirectoryException(
								"CMW::DIR Malformed Directory Server answer: " + Arrays.toString(answer.toArray()));
					}
					if (!answer.get(0).equals("OK")) {
						LOG.error("CMW::DIR Directory Server answered '" + answer.get(0) + "'");
						throw new DirectoryException("CMW::DIR Directory Server answered '" + answer.get(0) + "'");
					}
				} catch (DirectoryException exc) {
					LOG.warn("CMW::DIR Failed to send bind command to Directory Server instance '" + server + "'", exc);
					errors.add(exc);
				}
			}

			// Throws only when every server failed. With an empty server list, 0 == 0, so it
			// throws with no errors.
			if (errors.size() == directoryList.size()) {
				LOG.error("CMW::DIR Bind failed\n" + Arrays.toString(errors.toArray()));
				throw new OperationFailedException("CMW::DIR Bind failed", errors);
			}
		}
	}

	/**
	 * This method binds a serverName to a serverLocation. It throws an exception if the bind fails.
	 *
	 * After the bind has been performed, a client is able to get the server info associated with the given server name.
	 *
	 * @param serverInfo Server info to bind
	 * @throws OperationFailedException if the call fails
	 * @see #bind(List)
	 */
	public void bind(ServerInfo serverInfo) throws OperationFailedException {
		List<ServerInfo> serverInfos = new ArrayList<ServerInfo>();
		serverInfos.add(serverInfo);
		bind(serverInfos);
	}

	/**
	 * Performs a synchronous get-* command
	 *
	 * Sends the msg (built with the InfoFactory passed) to the Directory Servers. The servers are iterated randomly and
	 * the first answer is the one returned.
	 * @param <T> Server/Device object type
	 * @param factory a factory to be used for msg creation
	 * @param names List of strings (device names or server names)
	 * @return A list of DeviceInfo or ServerInfo objects
	 * @throws DirectoryException if the call fails
	 * @throws OperationFailedException if the call fails
	 */
	private <T> List<T> getInfo(InfoFactory<T> factory, List<String> names)
			throws OperationFailedException, DirectoryException {
		Assert.notNull(names, "CMW::DIR Names list is null");

		List<T> result = new ArrayList<T>();

		/* Build the msg to send */
		StringBuilder msg = factory.createMessage(names, result);

		/* Send the msg to the servers, evaluate the answers and build the output */
		int foundInCache = names.size() - Collections.frequency(result, null);
		// When every name was cached, no server is contacted.
		if (foundInCache < names.size()) {

			/*
			 * We randomly iterate the servers trying to get an answer until we get a proper answer or all servers reply
			 * with an exception
			 */
			List<Server> serverList = new ArrayList<Server>(directoryList);
			// Random order spreads load across servers. The first server with a well-formed answer
			// wins.
			Collections.shuffle(serverList);
			List<Exception> errors = new ArrayList<Exception>();
			boolean done = false;
			for (int i = 0; i < serverList.size() && !done; i++) {
				Server currentServer = serverList.get(i);
				try {
					List<String> answer = send(msg, currentServer.getInetAddress());

					// The answer must have the required number of lines
					int expectedAnswerSize = names.size() - foundInCache;
					if (answer.size() != expectedAnswerSize) {
						String errorMsg = "CMW::DIR Malformed Directory Server answer: expected " + expectedAnswerSize
								+ " results, received " + answer.size() + "; server[" + (i + 1) + " of "
								+ serverList.size() + "] = '" + currentServer + "'\n  request = '" + msg.toString()
								+ "'";
						throw new DirectoryException(errorMsg);
					}

					// Each server answer takes the place of the next name not found in the cache, so
					// result is in input order.
					List<T> answered = new ArrayList<T>();
					for (String line : answer) {
						answered.add(factory.createInfo(line));
					}
					for (int n = 0, a = 0; n < result.size(); n++) {
						if (result.get(n) == null) {
							result.set(n, answered.get(a++));
						}
					}

					done = true;
				} catch (Exception exc) {
					LOG.warn("CMW::DIR Failed to send get-info command to Directory Server instance '" + currentServer
							+ "' --> " + exc.getMessage(), exc);
					errors.add(exc);
				}
			}
			if (!done) {
				LOG.error("CMW::DIR " + factory.getCmdName() + " failed\n" + Arrays.toString(errors.toArray()));
				throw new OperationFailedException(
						"CMW::DIR " + factory.getCmdName() + " failed\n" + Arrays.toString(errors.toArray()), errors);
			}
		}

		return result;

	}

	private static void addBindHints(StringBuilder msg) {
		msg.append("@client-info ").append(CLIENT_INFO).append("\n");
	}

	/**
	 * Splits a list in a list of lists of a given size
	 */
	private static <T> List<List<T>> splitList(List<T> source, int max) {
		List<List<T>> result = new ArrayList<List<T>>();
		// Element i goes to sublist i / max. With max 1000, 2500 items become 1000, 1000 and 500.
		// An empty source gives no sublists, so nothing is sent.
		for (int i = 0; i < source.size(); i++) {
			int index = (i / max);
			List<T> list;
			if (result.size() < index + 1) {
				list = new ArrayList<T>();
				result.add(list);
			} else {
				list = result.get(index);
			}
			list.add(source.get(i));
		}
		return result;
	}

	/**
	 * Sends a message over TCP
	 *
	 * @param msg to send
	 * @param endPoint socket endpoint that is destination for the msg
	 * @throws DirectoryException on failure
	 */
	private static synchronized List<String> send(StringBuilder msg, SocketAddress endPoint)
			throws DirectoryException {
		Socket socket = new Socket();
		try {
			socket.setSoTimeout(READ_TIMEOUT);
			socket.connect(endPoint, CONNECT_TIMEOUT);
			PrintWriter w = new PrintWriter(socket.getOutputStream());
			BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			/* Send request */
			w.write(msg.toString());
			w.flush();

			/* Collect answer */
			List<String> result = new ArrayList<String>();
			String line = null;
			// The answer is every line until the server closes the connection. The blank line at
			// the end of the request marks where the request ends.
			while ((line = r.readLine()) != null) {
				result.add(line);
			}
			return result;
		} catch (IOException exc) {
			throw new DirectoryException(
					"CMW::DIR Cannot send message to Directory Server '" + endPoint + "' : " + exc.getMessage(), exc);
		} finally {
			try {
				// Closing the socket also closes both streams.
				socket.close();
			} catch (Throwable thr) {
				LOG.error("CMW::DIR Cannot close socket: " + thr.getMessage(), thr);
			}
		}
	}

	/**
	 * The name must have text and match NAME_REGEX. This is used for both device and server names.
	 */
	protected static void checkName(String name) throws DirectoryException {
		Assert.hasText(name, "CMW::DIR Device name is null or has no text");
		if (!name.matches(NAME_REGEX)) {
			throw new DirectoryException("CMW::DIR Device/Server name '" + name + "' is malformed");
		}
	}

	public static Directory getInstance() {
		return INSTANCE;
	}

	public static class Server {

		private final String hostname;
		private final int port;

		/**
		 * A non-numeric port throws NumberFormatException, which the Directory constructor catches
		 * to discard the entry.
		 */
		Server(String hostname, String port) throws NumberFormatException {
			this.hostname = hostname;
			this.port = Integer.parseInt(port);
		}

		public InetSocketAddress getInetAddress() {
			// A new address is built, and the host name resolved, on every request.
			return new InetSocketAddress(hostname, port);
		}

		@Override
		public String toString() {
			return hostname + ":" + port;
		}

	}
}
