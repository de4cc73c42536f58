/*
 * Runs the console login example twice against the shared test authentication server and checks
 * what it prints. The first run must print a new token and the user, application and location
 * principals on standard output. The second run follows a change to the password in the user file,
 * and must print no token and report the refused login on standard error. The user file is put
 * back afterwards because the server re-reads it at every login and other tests in the JVM use it.
 */
package cern.accsoft.security.rba.demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.accsoft.security.rba.stub.TestAuthServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RbacLoginExampleWithoutDialogAndNoGUIAppTest {

    /** Runs main; returns what it printed to standard output, then to standard error. */
    private static String[] run() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try {
            // Both streams auto-flush, so everything main printed is already in the byte buffers
            // when it returns.
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            RbacLoginExampleWithoutDialogAndNoGUIApp.main(new String[0]);
        } finally {
            // This is done in finally so that a main that throws does not leave later output going
            // into these buffers.
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { outBytes.toString(), errBytes.toString() };
    }

    /** The console login prints the token, user, application and location; a wrong password is reported. */
    @Test
    public void printsTokenOrLoginFailure() throws Exception {
        TestAuthServer.start();
        String out = run()[0];
        assertTrue(out, out.startsWith("New token: RBAToken[serial=0x"));
        assertTrue(out, out.contains("\nUser info: UserPrincipal[name=exampleuser;roles=[RBA-DEMO-OPERATOR, MCS-DEMO-EXPERT]]"));
        assertTrue(out, out.contains("\nApplication info: AppPrincipal[name=RbacLoginExampleWithoutDialogAndNoGUIApp;"));
        assertTrue(out, out.contains("\nLocation info: LocationPrincipal[name=localhost;address=127.0.0.1;"));
        try {
            // The stored password no longer matches the one the example sends, so the server
            // answers Unauthorized.
            TestAuthServer.writeUsers(TestAuthServer.USERS.replace("<PASSWORD>", "changed"));
            String[] printed = run();
            assertFalse(printed[0].contains("New token"));
            assertTrue(printed[1], printed[1].contains("RBAC login failed: RBA authentication failed: Unauthorized"));
        } finally {
            TestAuthServer.writeUsers(TestAuthServer.USERS);
        }
    }
}
