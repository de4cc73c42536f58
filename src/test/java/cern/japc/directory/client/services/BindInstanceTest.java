/*
 * Runs BindInstance.checkExisting for three subclasses. Each subclass supplies its configuration
 * through getServerInfo, using its own class name as the service name and the same URL.
 * checkExisting is true only when the directory entry of that name holds this configuration, which
 * is the case for Same alone.
 */
package cern.japc.directory.client.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.cmw.directory.stub.TestDirectoryServer;

/** BindInstance.checkExisting against the directory server stand-in; each class name is its entry's name. */
public class BindInstanceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestDirectoryServer.start();
    }

    /**
     * Builds the two properties the subclasses share; only the service name differs between them.
     */
    private static Properties config(String name, String url) {
        Properties config = new Properties();
        config.setProperty("serviceName", name);
        config.setProperty("serviceUrl", url);
        return config;
    }

    /**
     * The simple class name matches the service name given, so the entry looked up is the one for
     * this class.
     */
    static class Same extends BindInstance {
        @Override
        public Properties getServerInfo() {
            return config("Same", "rmi://h:1/S");
        }
    }

    static class Other extends BindInstance {
        @Override
        public Properties getServerInfo() {
            return config("Other", "rmi://h:1/S");
        }
    }

    static class Nobody extends BindInstance {
        @Override
        public Properties getServerInfo() {
            return config("Nobody", "rmi://h:1/S");
        }
    }

    @Test
    public void checkExistingFindsOnlyAnEntryHoldingThisConfiguration() throws Exception {
        // Only Same's entry matches its configuration; Other and Nobody get false even though
        // their configurations are built identically.
        assertTrue(new Same().checkExisting());
        assertFalse(new Other().checkExisting());
        assertFalse(new Nobody().checkExisting());
    }
}
