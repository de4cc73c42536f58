package cern.cmw.directory.stub;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Starts, once per test JVM, one directory server stand-in on a free port with the map
 * src/test/resources/directory-map.txt. The directory client reads its server list once, so every test shares it:
 * -Dcmw.directory.list names the stand-in and a second port that is held but never listens, so connections to it
 * are refused (lookups end at the stand-in, binds go to both). -Dcmw.directory.useJmx registers the lookup
 * caches, so tests of any package can flush them. The stand-in is stopped when the JVM exits.
 */
public final class TestDirectoryServer {

    private static final String MAP = "src/test/resources/directory-map.txt";

    private static DirectoryServer server;

    private static int port;

    private static final Socket CLOSED = new Socket();

    private TestDirectoryServer() {
    }

    /** Starts the stand-in, again on the same port after {@link #stop()}. */
    public static synchronized void start() throws IOException {
        if (port == 0) {
            try (ServerSocket live = new ServerSocket(0)) {
                port = live.getLocalPort();
            }
            CLOSED.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            System.setProperty("cmw.directory.list", "127.0.0.1:" + port + ";127.0.0.1:" + CLOSED.getLocalPort());
            System.setProperty("cmw.directory.useJmx", "true");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    stop();
                } catch (Exception e) {
                    // the JVM is ending anyway
                }
            }));
        }
        if (server == null) {
            server = new DirectoryServer(port, MAP);
        }
    }

    public static synchronized void stop() throws IOException, InterruptedException {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Empties the client's server and device lookup caches (through their JMX beans, once registered). */
    public static void flushCaches() throws JMException {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        for (String cache : new String[] { "get-server-info", "get-device-info" }) {
            ObjectName name = new ObjectName("cern.cmw.directory.client:type=Cache,name=" + cache);
            if (beans.isRegistered(name)) {
                beans.invoke(name, "flush", null, null);
            }
        }
    }
}
