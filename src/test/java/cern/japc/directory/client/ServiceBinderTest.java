/*
 * Tests the ServiceBinder program and its bind and update checks against the test directory
 * server. lookUp flushes the client's lookup caches through JMX before each read, so it sees what
 * the preceding bind or update wrote instead of an earlier cached answer.
 */
package cern.japc.directory.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.cmw.directory.client.Directory;
import cern.cmw.directory.client.ServerInfo;
import cern.cmw.directory.stub.TestDirectoryServer;
import cern.japc.directory.client.spi.ServerInfoUtil;

/** The ServiceBinder program and its bind/update checks against the directory server stand-in. */
public class ServiceBinderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestDirectoryServer.start();
    }

    private static Properties[] lookUp(String name) throws Exception {
        // Without this flush a cached answer from before the bind could be returned for up to the
        // cache period.
        TestDirectoryServer.flushCaches();
        return ServerInfoUtil.getProperties(Directory.getInstance().getServerInfo(name));
    }

    @Test
    public void mainRewritesTheServiceUrlOfItsEntry() throws Exception {
        // main with no arguments writes its built-in entry for meta_linac4, and the test then
        // compares all four properties of that entry.
        ServiceBinder.main(new String[0]);
        Properties expected = new Properties();
        expected.setProperty("serviceName", "meta_linac4");
        expected.setProperty("protocol", "rmi");
        expected.setProperty("creatorClass", "a.B");
        expected.setProperty("serviceUrl", "rmi://metaserver.example:1198/RMI-IncaMetaDeviceFacade");
        assertEquals(expected, lookUp("meta_linac4")[0]);
    }

    @Test
    public void bindRefusesAnExistingEntryAndUpdateAMissingOne() throws Exception {
        Properties taken = lookUp("taken_svc")[0];
        try {
            // bind refuses a name that already has an entry, even when given that entry's own
            // configuration.
            ServiceBinder.bind(taken);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Service already exists. Please use update() !", e.getMessage());
        }
        try {
            // update refuses a name with no entry yet.
            ServiceBinder.update(ServerInfo.createJAPC("missing_svc", "serviceName=missing_svc"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Service does not exist. Please use bind() !", e.getMessage());
        }
        Properties missing = new Properties();
        missing.setProperty("serviceName", "missing_svc");
        // Once update has refused it, bind creates the entry, and the lookup returns exactly the
        // properties given.
        ServiceBinder.bind(missing);
        assertEquals(missing, lookUp("missing_svc")[0]);
    }
}
