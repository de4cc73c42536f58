package cern.accdm.timeseries.access.stub;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

/**
 * Starts, once per test JVM, one logging data server stand-in on a free port with the data of every file in
 * src/test/resources/logging-data/, and points the client at it (system property logging.server.url). The
 * client's ServiceLocator reads that property once, so every client test shares this server. It is stopped
 * when the JVM exits.
 */
public final class TestLoggingServer {

    private static LoggingDataServer server;

    private TestLoggingServer() {
    }

    public static synchronized LoggingDataServer start() throws IOException {
        if (server == null) {
            File data = File.createTempFile("logging-data", ".txt");
            data.deleteOnExit();
            File[] parts = new File("src/test/resources/logging-data").listFiles();
            Arrays.sort(parts);
            for (File part : parts) {
                Files.write(data.toPath(), Files.readAllBytes(part.toPath()), StandardOpenOption.APPEND);
                Files.write(data.toPath(), "\n".getBytes(), StandardOpenOption.APPEND);
            }
            int port = freePort();
            server = new LoggingDataServer(port, data.getPath());
            System.setProperty("logging.server.url", "rmi://127.0.0.1:" + port);
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        server.stop();
                    } catch (IOException e) {
                        // the JVM is ending anyway
                    }
                }
            });
        }
        return server;
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
