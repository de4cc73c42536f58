/*
 * Logs in through RBA against a test auth server and calls one MetaDataService method. It then
 * inspects the last request the test logging server recorded. The request array holds the method
 * name at 0, a context map at 1, the RBA token at 2 and null at 3. The context map carries
 * application name, user name, client id and token. Logout runs in finally, so a failed assertion
 * does not leave the session logged in.
 */
package cern.accdm.timeseries.access.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import cern.accdm.timeseries.access.client.service.MetaDataService;
import cern.accdm.timeseries.access.stub.LoggingDataServer;
import cern.accdm.timeseries.access.stub.TestLoggingServer;
import cern.accsoft.commons.util.proc.ProcUtils;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.stub.TestAuthServer;
import cern.rba.util.lookup.RbaTokenLookup;
import cern.rba.util.relogin.RbaLoginService;

public class LoggingRemoteInvocationFactoryTest {

    /** After a login the call carries the caller context and the token; the server holds it only during the call. */
    @Test
    public void callerContextReachesTheServer() throws Exception {
        LoggingDataServer server = TestLoggingServer.start();
        TestAuthServer.start();
        RbaLoginService login = new RbaLoginService();
        login.setApplicationName("md-app");
        login.setUser("alice");
        login.setPassword("wonderland");
        login.startAndLogin();
        try {
            RBAToken token = RbaTokenLookup.findRbaToken();
            // Clearing the property means the application name asserted below can only come from
            // the MetaDataService constructor.
            System.clearProperty("logging.client.app.name");
            MetaDataService service = new MetaDataService("md-app", "md.carol");
            service.getAllHierarchies();

            List<Object[]> requests = server.getRequests();
            // The newest recorded request is the one getAllHierarchies just made.
            Object[] last = requests.get(requests.size() - 1);
            assertEquals("getAllHierarchies", last[0]);
            Map<?, ?> context = (Map<?, ?>) last[1];
            assertEquals("md-app", context.get("logging.client.app.name"));
            assertEquals("md.carol", context.get("logging.client.user.name"));
            assertEquals(ProcUtils.getOfficialApplicationId(), context.get("CTX_CLIENT_ID"));
            assertEquals(token, context.get("CTX_RBA_TOKEN"));
            assertEquals("alice", ((RBAToken) last[2]).getUser().getName());
            // The token sent is the same one the lookup found after login, both in the context and
            // as its own entry.
            assertEquals(token, last[2]);
            assertNull(last[3]);
        } finally {
            login.logout();
        }
    }
}
