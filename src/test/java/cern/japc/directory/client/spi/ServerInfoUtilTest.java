/*
 * Tests ServerInfoUtil, which converts between arrays of configuration Properties and a single
 * JAPC directory entry in both directions. The location format puts "|" between properties and
 * "||" between configurations. Malformed parts are skipped when parsing. Conversion refuses an
 * empty array, mixed service names, a configuration with no serviceName, a location that is too
 * long, and any entry that is not JAPC.
 */
package cern.japc.directory.client.spi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

import cern.cmw.directory.client.ServerInfo;

/** JAPC directory entries to and from configuration properties. */
public class ServerInfoUtilTest {

    /**
     * Reads the arguments as key, value pairs; an odd count would read past the end, and every
     * caller passes pairs.
     */
    private static Properties config(String... keyValues) {
        Properties config = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            config.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return config;
    }

    @Test
    public void convertsConfigurationsToAnEntryAndBack() throws Exception {
        Properties[] configs = { config("serviceName", "svc", "serviceUrl", "rmi://h:1/S"),
                config("serviceName", "svc", "protocol", "rda3") };
        ServerInfo info = ServerInfoUtil.getServerInfo(configs);
        assertEquals("svc", info.getServerName());
        // Two configurations of two properties each, e.g. serviceName and serviceUrl, then "||",
        // then serviceName and protocol.
        assertTrue(info.getServerLocation(), info.getServerLocation().matches("japc://[^|]+\\|[^|]+\\|\\|[^|]+\\|[^|]+"));
        // The round trip gives configurations equal to the originals, in the same order.
        assertArrayEquals(configs, ServerInfoUtil.getProperties(info));

        // another service's configuration is dropped; a value keeps its '='; a part without '=' is dropped
        Properties[] parsed = ServerInfoUtil.getProperties(
                ServerInfo.createJAPC("svc", "serviceName=other||||serviceName=svc|url=a=b|junk"));
        // The part for service other is skipped, "url=a=b" splits at the first '=' only, and
        // "junk" has no '=' so it is dropped.
        assertArrayEquals(new Properties[] { config("serviceName", "svc", "url", "a=b") }, parsed);
    }

    @Test
    public void rejectsWhatCannotBeAJapcEntry() throws Exception {
        // The four refused inputs are: no configurations, two service names, a second
        // configuration without serviceName, and a URL of 990 characters that is too long for an
        // entry.
        Properties[][] bad = { {}, { config("serviceName", "a"), config("serviceName", "b") },
                { config("serviceName", "a"), config("protocol", "rmi") },
                { config("serviceName", "a", "serviceUrl", new String(new char[990]).replace('\0', 'x')) } };
        for (Properties[] configs : bad) {
            try {
                ServerInfoUtil.getServerInfo(configs);
                fail(configs.length + " configurations");
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
        try {
            ServerInfoUtil.getProperties(ServerInfo.createRMI("svc", "h:1/S"));
            fail();
        } catch (IllegalArgumentException e) {
            // An RMI entry cannot be read as JAPC configurations, and the message names the
            // service.
            assertEquals("The service 'svc' is not a JAPC service", e.getMessage());
        }
    }
}
