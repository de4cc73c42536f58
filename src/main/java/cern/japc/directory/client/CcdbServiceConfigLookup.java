package cern.japc.directory.client;

import cern.cmw.directory.client.Directory;
import cern.cmw.directory.client.ServerInfo;
import cern.japc.directory.client.spi.ServerInfoUtil;
import cern.japc.spi.factory.ServiceConfigLookup;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of JAPC service configuration lookup, which gets service configurations from CCDB.
 * <p/>
 * The service configuration is taken from the JAPC server entry whose name equals the service's name.
 * <p/>
 * <h1>Configuration</h1>
 * The following system property disables the service: {@value #SYSPROP_JAPC_CCDB_SERVICE_CONFIG_LOOKUP_DISABLED}
 */
public class CcdbServiceConfigLookup implements ServiceConfigLookup {

    public static final String SYSPROP_JAPC_CCDB_SERVICE_CONFIG_LOOKUP_DISABLED = "japc.ccdb.service.config.lookup.disabled";

    /**
     * Read once when the class loads, so setting the property later has no effect. Only its
     * presence counts, so any value disables the lookup.
     */
    private static final boolean lookupDisabled = System.getProperty(SYSPROP_JAPC_CCDB_SERVICE_CONFIG_LOOKUP_DISABLED) != null;

    private static final Logger log = LoggerFactory.getLogger(CcdbServiceConfigLookup.class);

    private static final Directory directory = Directory.getInstance();

    private static final Properties[] NO_CONFIG = new Properties[0];

    /**
     * Returns configurations of the JAPC service found in CCDB.
     *
     * @param serviceName
     *            is taken as the server name in CCDB, while searching for the service's configuration
     * @return array of {@link java.util.Properties} - each {@link java.util.Properties Properties} instance contains a
     *         particular service configuration as key-value pairs; <code>null</code> if the lookup is disabled, an
     *         empty array if nothing was found
     */
    @Override
    public Properties[] getConfig(String serviceName) {
        // Null when disabled keeps this case apart from the empty array returned when nothing is
        // found.
        if (lookupDisabled) {
            return null;
        }

        try {
            ServerInfo serverInfo = directory.getServerInfo(serviceName);
            // A missing server location means there is no entry under this name. Exceptions from
            // the directory or from parsing are logged and end in the empty array below.
            if (serverInfo.getServerLocation() != null) {
                return ServerInfoUtil.getProperties(serverInfo);
            } else if (log.isDebugEnabled()) {
                log.debug("No configuration found for the service '" + serviceName + "'");
            }
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }

        // nothing found or lookup failed: an empty array rather than null
        return NO_CONFIG;
    }
}
