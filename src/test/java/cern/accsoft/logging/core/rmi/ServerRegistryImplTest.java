/*
 * Checks that the server registry from the client's Spring wiring fails over between
 * comma-separated server URLs. A stub logging server is started and a free port with nothing
 * listening stands for a server that is down. With one dead and one live URL, every call must
 * still reach the live server once; with two dead URLs the call must fail with the registry's "not
 * available" message.
 */
package cern.accsoft.logging.core.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cern.accdm.timeseries.access.service.ClientFillDataController;
import cern.accdm.timeseries.access.stub.LoggingDataServer;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

public class ServerRegistryImplTest {

    @Test
    public void failsOverToAServerThatIsUp() throws Exception {
        LoggingDataServer live = TestLoggingServer.start();
        // A free port with nothing listening on it, so connecting there fails.
        String dead = "rmi://127.0.0.1:" + TestLoggingServer.freePort();
        try (ClassPathXmlApplicationContext context = context(dead + "," + System.getProperty("logging.server.url"))) {
            ServerRegistry registry = context.getBean("serverRegistry", ServerRegistry.class);
            // Counted before the calls, so only these three calls are checked and requests made
            // earlier do not matter.
            int served = live.getRequests().size();
            // Round robin: one of the calls goes first to the server that is down.
            for (int i = 0; i < 3; i++) {
                assertEquals(3002, registry.getServiceFor(ClientFillDataController.class).getLastCompletedLHCFill()
                        .getFillNumber());
            }
            // Three calls and three more requests on the live server: each call reached it exactly
            // once, even the one first routed to the dead server.
            assertEquals(served + 3, live.getRequests().size());
        }
        try (ClassPathXmlApplicationContext context = context(dead + ",rmi://127.0.0.1:" + TestLoggingServer.freePort())) {
            context.getBean("serverRegistry", ServerRegistry.class).getServiceFor(ClientFillDataController.class)
                    .getLastLHCFill();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Service not available at this time. Please contact support or try again later.",
                    e.getMessage());
        }
    }

    /** The client wiring as the logging core's ServiceLocator loads it, with these server URLs. */
    private static ClassPathXmlApplicationContext context(String urls) {
        // Saved so the URL property can be put back after the context is built; the URLs apply
        // only to what the context reads while it is built.
        String saved = System.getProperty("logging.server.url");
        System.setProperty("logging.server.url", urls);
        try {
            return new ClassPathXmlApplicationContext(
                    "cern/accdm/timeseries/access/client/service/remoteApplicationContext.xml");
        } finally {
            System.setProperty("logging.server.url", saved);
        }
    }
}
