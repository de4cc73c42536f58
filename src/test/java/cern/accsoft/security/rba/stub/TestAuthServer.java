package cern.accsoft.security.rba.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts, once per test JVM, one authentication server stand-in on a free port of 127.0.0.1 with a temporary user
 * file (USERS) and access file (ACCESS) and points the client at it: rbac.servers (read once by the RBA
 * Configuration), rbac.keystore (its certificate) and rbac.app-timeout.enabled. It is stopped when the JVM exits.
 */
public final class TestAuthServer {

    public static final String USERS = "user exampleuser <PASSWORD> RBA-DEMO-OPERATOR MCS-DEMO-EXPERT\n"
            + "user alice wonderland LOGGING-USER LOGGING-ADMIN\napplication TimedApp timeout=1\n";

    /** Access file: a device class with a non-ASCII name shows how access-map logs come through */
    public static final String ACCESS = "device PC.DEMO.1 DemoPowerConverter cfv-demo-01 DemoPC_DU\n"
            + "device PS.TEST.1 Pr\u00fcfstand cfv-demo-01 DemoPC_DU\n"
            + "rule DemoPowerConverter Setting set RBA-DEMO-OPERATOR\n"
            + "rule DemoPowerConverter * get RBA-DEMO-OPERATOR LOGGING-USER\n"
            + "mcs MCS-DEMO-EXPERT DemoPowerConverter ExpertSetting\n";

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
            File access = File.createTempFile("rba-access", ".txt");
            access.deleteOnExit();
            Files.write(access.toPath(), ACCESS.getBytes(StandardCharsets.UTF_8));
            server = new AuthenticationServer(0, users, access);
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
