/*
 * Exercises the directory client singleton against the test directory server and a loopback port
 * that refuses connections; both come from the server list that TestDirectoryServer sets. The
 * tests cover lookups of bound, unbound and unknown servers and devices, the server-info cache and
 * its flushing, bind through whichever server answers, and failures. When every lookup fails, the
 * failures are attached as suppressed exceptions, one per listed server. The last test stops the
 * server, then restarts it in finally on the same port, because the client read the server list
 * only once and all later tests depend on it.
 */
package cern.cmw.directory.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.cmw.directory.stub.TestDirectoryServer;

/** Directory lookups, cache and bind against the directory server stand-in (and a closed port). */
public class DirectoryTest {

    /**
     * getInstance returns the shared client, so cache state carries across tests in the JVM.
     */
    private final Directory directory = Directory.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        TestDirectoryServer.start();
    }

    @Test
    public void looksUpBoundNotBoundAndUnknownServersAndDevices() throws Exception {
        ServerInfo rda = directory.getServerInfo("RDA_SRV");
        assertTrue(rda.isBound());
        assertEquals(ServerInfo.Domain.RDA, rda.getDomain());
        assertEquals("IOR:0001", rda.getEndpoint());

        List<ServerInfo> servers = directory.getServerInfo(Arrays.asList("FREE_SRV", "NO_SRV"));
        assertEquals("FREE_SRV", servers.get(0).getServerName());
        assertNull(servers.get(0).getServerLocation());
        assertFalse(servers.get(0).isBound());
        // An unknown server still yields a ServerInfo in its list position, not null, with a null
        // name.
        assertNull(servers.get(1).getServerName());

        List<DeviceInfo> devices = directory.getDeviceInfo(Arrays.asList("BPM.1", "BPM.2", "BPM.9"));
        assertEquals(rda, devices.get(0).getServerInfo());
        assertEquals("FREE_SRV", devices.get(1).getServerInfo().getServerName());
        assertFalse(devices.get(1).getServerInfo().isBound());
        // An unknown device likewise gets a ServerInfo with a null name rather than an exception.
        assertNull(devices.get(2).getServerInfo().getServerName());
        assertEquals(rda, directory.getDeviceInfo("BPM.1").getServerInfo());
    }

    @Test
    public void answersFromTheCacheUntilFlushedAndBindsThroughAnyLiveServer() throws Exception {
        InfoFactory.SERVER.cache.flush(); // starts a fresh 10 s period
        ServerInfo old = directory.getServerInfo("CACHED_SRV");
        // the closed port fails, the stand-in answers OK: the bind succeeds
        directory.bind(Arrays.asList(ServerInfo.createRMI("CACHED_SRV", "127.0.0.1:2099/B"),
                ServerInfo.createRMI("NEW_SRV", "127.0.0.1:2099/C")));
        // The bind changed CACHED_SRV on the server, but the cached answer is still returned until
        // the cache is flushed.
        assertEquals(old, directory.getServerInfo("CACHED_SRV"));
        // only NEW_SRV and NO_SRV are asked for; each answer stands at the position of its name
        List<ServerInfo> three = directory.getServerInfo(Arrays.asList("NEW_SRV", "NO_SRV", "CACHED_SRV"));
        // NEW_SRV shows the bound location, NO_SRV the empty answer, and CACHED_SRV the same
        // cached object as before.
        assertEquals(Arrays.asList(ServerInfo.createRMI("NEW_SRV", "127.0.0.1:2099/C"), three.get(1), old), three);
        assertNull(three.get(1).getServerName());

        InfoFactory.SERVER.cache.flush();
        // After the flush the lookup reaches the server and sees the location written by the bind.
        assertEquals("rmi://127.0.0.1:2099/B", directory.getServerInfo("CACHED_SRV").getServerLocation());
    }

    @Test
    public void failsOnMalformedNamesAndAnswersAndWhenEveryServerIsDown() throws Exception {
        try {
            directory.getServerInfo("_bad");
            fail();
        } catch (DirectoryException e) {
            // A name starting with '_' is rejected by the client before any server is asked.
            assertTrue(e.getMessage(), e.getMessage().contains("'_bad' is malformed"));
        }
        // the stand-in's answer has an unknown domain, the other server is closed: both causes are kept
        try {
            directory.getServerInfo("BAD_SRV");
            fail();
        } catch (OperationFailedException e) {
            // Two suppressed causes, one for each server in the list: the bad answer and the
            // refused connection.
            assertEquals(2, e.getSuppressed().length);
            assertTrue(Arrays.toString(e.getSuppressed()).contains("unknown domain: 'http://127.0.0.1/x'"));
        }
        TestDirectoryServer.stop();
        try {
            try {
                directory.getDeviceInfo("BPM.DOWN");
                fail();
            } catch (OperationFailedException e) {
                assertEquals(2, e.getSuppressed().length);
                // Besides the two suppressed failures, the cause itself is a DirectoryException.
                assertTrue(e.getCause() instanceof DirectoryException);
            }
            try {
                directory.bind(ServerInfo.createRMI("DOWN_SRV", "127.0.0.1:2099/D"));
                fail();
            } catch (OperationFailedException e) {
                assertEquals(2, e.getSuppressed().length);
            }
        } finally {
            // The restart uses the same port, so the client's fixed server list works again for
            // later tests.
            TestDirectoryServer.start();
        }
    }
}
