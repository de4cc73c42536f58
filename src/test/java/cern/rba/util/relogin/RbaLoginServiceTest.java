/*
 * Tests that RbaLoginService keeps its client-tier token while that token stays valid for twice
 * the refresh rate, and logs in again after that. A short lifetime for ReloginApp is added to the
 * shared user file, and the file is restored in finally together with logout so that later tests
 * see the original users. RbaTokenLookup.findClientTierRbaToken shows which token the service has
 * published.
 */
package cern.rba.util.relogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.stub.TestAuthServer;
import cern.rba.util.lookup.RbaTokenLookup;

import javax.security.auth.login.LoginException;

import org.junit.Test;

public class RbaLoginServiceTest {

    private static RbaLoginService service(String password) {
        RbaLoginService service = new RbaLoginService();
        service.setApplicationName("ReloginApp");
        service.setUser("alice");
        service.setPassword(password);
        // A refresh rate of 1 second makes run() require isValid(2), that is two seconds of
        // validity left.
        service.setRefreshRateSec(1);
        return service;
    }

    /** Logs in, keeps the token while it stays valid for twice the refresh rate, then logs in again. */
    @Test
    public void keepsAValidClientToken() throws Exception {
        TestAuthServer.start();
        // The server re-reads the user file at each login, so this lifetime applies from the next
        // login on.
        TestAuthServer.writeUsers(TestAuthServer.USERS + "application ReloginApp lifetime=4\n");
        RbaLoginService service = service("wonderland");
        try {
            try {
                // The password is sent as given, so surrounding blanks make it wrong, and no token
                // may be published after the failure.
                service(" wonderland ").startAndLogin();
                fail("a password with blanks was sent trimmed");
            } catch (LoginException expected) {
                assertNull(RbaTokenLookup.findClientTierRbaToken());
            }
            service.startAndLogin();
            RBAToken first = RbaTokenLookup.findClientTierRbaToken();
            assertEquals("alice", first.getUser().getName());
            service.run();
            // The token is still valid for more than 2 seconds, so run() keeps the same object.
            assertSame(first, RbaTokenLookup.findClientTierRbaToken());

            long deadline = System.currentTimeMillis() + 5000;
            // Polls for up to 5000 ms until the first token no longer has 2 seconds left, which is
            // the case run() must renew.
            while (first.isValid(2) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertFalse(first.isValid(2));
            // The token has now dropped below twice the refresh rate, so run() logs in again and
            // publishes a new token.
            service.run();
            RBAToken second = RbaTokenLookup.findClientTierRbaToken();
            assertNotEquals(first, second);
            assertTrue(second.isValid(2));
        } finally {
            service.logout();
            TestAuthServer.writeUsers(TestAuthServer.USERS);
        }
    }
}
