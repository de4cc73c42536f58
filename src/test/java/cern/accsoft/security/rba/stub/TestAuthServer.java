package cern.accsoft.security.rba.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts, once per test JVM, one authentication server stand-in on a free port of 127.0.0.1 with a temporary user
 * file (USERS) and points the client at it: rbac.servers (read once by the RBA Configuration), rbac.keystore (its
 * certificate) and rbac.app-timeout.enabled. It is stopped when the JVM exits.
 */
public final class TestAuthServer {

    public static final String USERS = "user exampleuser <PASSWORD> RBA-DEMO-OPERATOR MCS-DEMO-EXPERT\n"
            + "user alice wonderland LOGGING-USER LOGGING-ADMIN\napplication TimedApp timeout=1\n";

    private static AuthenticationServer server;
    private static File users;

    private TestAuthServer() {
    }

    public static synchronized AuthenticationServer start() throws Exception {
        if (server == null) {
            users = File.createTempFile("rba-users", ".txt");
            users.deleteOnExit();
            writeUsers(USERS);
            File certificate = File.createTempFile("rba-stub", ".pem");
            certificate.deleteOnExit();
            server = new AuthenticationServer(0, users);
            server.getIssuer().writeCertificate(certificate);
            System.setProperty("rbac.servers", server.getUrl());
            System.setProperty("rbac.keystore", certificate.getPath());
            System.setProperty("rbac.app-timeout.enabled", "true");
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** Replaces the user file (the stand-in re-reads it at every login). */
    public static void writeUsers(String text) throws IOException {
        Files.write(users.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
