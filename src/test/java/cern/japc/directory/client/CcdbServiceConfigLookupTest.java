/*
 * Checks that CcdbServiceConfigLookup.getConfig returns the service configurations stored in the
 * test directory server for a name. A name whose entry holds none, or that is unknown, gives an
 * empty array rather than null or an exception.
 */
package cern.japc.directory.client;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.cmw.directory.stub.TestDirectoryServer;

/** Service configurations looked up in the directory server stand-in. */
public class CcdbServiceConfigLookupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestDirectoryServer.start();
    }

    @Test
    public void getConfigReturnsTheServiceConfigurationsOrNone() {
        CcdbServiceConfigLookup lookup = new CcdbServiceConfigLookup();
        Properties[] configs = lookup.getConfig("ccdb_svc");
        // The entry holds two configurations, and they come back in stored order.
        assertEquals(2, configs.length);
        assertEquals("rmi://h:1/S", configs[0].getProperty("serviceUrl"));
        assertEquals("rda3", configs[1].getProperty("protocol"));
        assertEquals(0, lookup.getConfig("unbound_svc").length);
        assertEquals(0, lookup.getConfig("rda_svc").length);
        assertEquals(0, lookup.getConfig("no such service").length);
    }
}
