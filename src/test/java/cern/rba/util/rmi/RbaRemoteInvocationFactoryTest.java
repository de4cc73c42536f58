/*
 * Checks over a real RMI call to a test logging server that RbaRemoteInvocationFactory sends the
 * RBA token held in MiddleTierRBATokenHolder with each invocation, and sends an empty token once
 * the holder is cleared. A Spring RmiProxyFactoryBean builds the client proxy with the factory
 * plugged in. The server keeps each request it receives as an Object array, and lastRequest reads
 * the newest one back for the assertions.
 */
package cern.rba.util.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cern.accdm.timeseries.access.service.ClientHierarchyController;
import cern.accdm.timeseries.access.stub.LoggingDataServer;
import cern.accdm.timeseries.access.stub.TestLoggingServer;
import cern.accsoft.commons.util.userctx.ContextAwareRemoteInvocationExecutor;
import cern.accsoft.security.rba.RBAToken;
import cern.rba.util.holder.MiddleTierRBATokenHolder;
import cern.rba.util.test.TestTokenBuilder;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class RbaRemoteInvocationFactoryTest {

    /**
     * Reads the newest entry of the server's request list, so it must follow at least one call; on
     * an empty list the get on index -1 throws IndexOutOfBoundsException.
     */
    private static Object[] lastRequest(LoggingDataServer server) {
        List<Object[]> requests = server.getRequests();
        return requests.get(requests.size() - 1);
    }

    /** The token found on the client is set on the server during the call, the empty token when there is none. */
    @Test
    public void tokenTravelsWithTheCall() throws Exception {
        LoggingDataServer server = TestLoggingServer.start();
        RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
        // The URL is built from the logging.server.url system property, so that property must
        // point at the server started above.
        proxy.setServiceUrl(System.getProperty("logging.server.url") + "/ClientHierarchyController-rmiinvoker");
        proxy.setServiceInterface(ClientHierarchyController.class);
        proxy.setRemoteInvocationFactory(new RbaRemoteInvocationFactory());
        // Spring builds the proxy here from the properties set above, so this must come after the
        // setters and before getObject.
        proxy.afterPropertiesSet();
        ClientHierarchyController controller = (ClientHierarchyController) proxy.getObject();
        // The invocation sends no attributes: the server's debug log must cope with that.
        Logger log = Logger.getLogger(ContextAwareRemoteInvocationExecutor.class);
        // With DEBUG on, the executor's debug logging runs during the call; the finally block sets
        // the level back to null so the logger inherits its level again.
        log.setLevel(Level.DEBUG);
        RBAToken token = TestTokenBuilder.newInstance().setUsername("middle").build();
        MiddleTierRBATokenHolder.set(token);
        try {
            controller.getAllHierarchies();
            Object[] request = lastRequest(server);
            assertEquals("getAllHierarchies", request[0]);
            // Index 2 of the request must hold the very token placed in the holder before the
            // call, and index 3 must be null.
            assertEquals(token, request[2]);
            assertEquals("middle", ((RBAToken) request[2]).getUser().getName());
            assertNull(request[3]);

            MiddleTierRBATokenHolder.clear();
            controller.getTopLevelHierarchies();
            // After the clear, the call must still carry a token, an empty one, not null.
            assertTrue(((RBAToken) lastRequest(server)[2]).isEmpty());
        } finally {
            // Clearing again here keeps a failed assertion from leaving the token set for later
            // tests.
            MiddleTierRBATokenHolder.clear();
            log.setLevel(null);
        }
    }
}
