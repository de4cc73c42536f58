package cern.japc.directory.client.spi;

import cern.cmw.directory.client.DirectoryException;
import cern.cmw.directory.client.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This utility class provides methods for converting the {@link cern.cmw.directory.client.ServerInfo ServerInfo}
 * instance for JAPC managed service to the array of {@link java.util.Properties} instances and back.
 *
 */
public class ServerInfoUtil {

    /**
     * Upper bound on the joined configuration text. getServerInfo checks it before creating any
     * entry.
     */
    public static final int MAX_SERVICE_URL_LENGTH = 990;

    private static final Logger log = LoggerFactory.getLogger(ServerInfoUtil.class);

    // separators for the structure of the serverLocation field in the ServerInfo instance
    private static final String CONFIG_SEPARATOR = "||";
    /**
     * The escaped forms are regex patterns for String.split. A bare "|" is regex alternation and
     * would split between every character.
     */
    private static final String ESCAPED_CONFIG_SEPARATOR = "\\|\\|";
    private static final String PROP_SEPARATOR = "|";
    private static final String ESCAPED_PROP_SEPARATOR = "\\|";
    private static final String KEY_VALUE_SEPARATOR = "=";

    /**
     * Creates the {@link cern.cmw.directory.client.ServerInfo ServerInfo} instance for a JAPC service, which lists
     * several configurations for different instances of this service.
     *
     * @param configs is the array of {@link java.util.Properties Properties} instances, each of which describes
     *            particular configuration.
     * @return ServerInfo for the service withe corresponding arguments.
     * @throws IllegalArgumentException if the provided service description can not be converted into ServerInfo instance
     *            or the directory could not create it
     */
    public static ServerInfo getServerInfo(Properties[] configs) throws IllegalArgumentException {
        if (configs == null || configs.length == 0) {
            throw new IllegalArgumentException("No configurations were provided for JAPC service!");
        }

        StringBuilder sb = new StringBuilder();
        // The first configuration's service name is the reference. Every other one must match it
        // exactly, and the entry is created under it.
        String serviceName = configs[0].getProperty("serviceName");
        for (Properties config : configs) {
            String svcName = config.getProperty("serviceName");
            if (svcName == null || "".equals(svcName.trim())) {
                throw new IllegalArgumentException(
                        "Service name is not provided for at least one configuration!");
            }
            if (!svcName.equals(serviceName)) {
                throw new IllegalArgumentException("Inconsistent service name for '" + svcName + "'!");
            }
            // Configurations are joined with "||" and their properties with "|". For example, two
            // configurations give "serviceName=a|x=1||serviceName=a|x=2". Keys and values must not
            // contain "|", and keys must not contain "=", or parsing splits them differently.
            if (sb.length() > 0) {
                sb.append(CONFIG_SEPARATOR);
            }
            sb.append(composeConfiguration(config));
        }
        // Text longer than the limit is rejected, not cut short.
        if (sb.length() > MAX_SERVICE_URL_LENGTH) {
            throw new IllegalArgumentException("The service URL is too long for the DB!!!");
        } else
            try {
                // A DirectoryException is rethrown as an IllegalArgumentException. Callers
                // therefore see an IllegalArgumentException on failure.
                return ServerInfo.createJAPC(serviceName, sb.toString());
            } catch (DirectoryException de) {
                throw new IllegalArgumentException("Could not create the JAPC entry for service '" + serviceName + "'", de);
            }
    }

    /**
     * Retrieves the array of the {@link java.util.Properties Properties} instances corresponding
     * to one or all the configurations of the specified service.
     *
     * @param serverInfo describes the service, whose configurations have to be found
     * @return the array of {@link java.util.Properties Properties} instances listing all service
     *         configurations. The Properties instances in this array are parsed from the ServerInfo's serverLocation
     *         field.
     * @throws IllegalArgumentException if the ServerInfo does not correspond to a JAPC service,
     *                                  or does not contain any configuration of that service.
     */
    public static Properties[] getProperties(ServerInfo serverInfo) throws IllegalArgumentException {
        // The domain is checked before the name, so a non-JAPC entry is rejected even when its
        // name is null.
        if (!ServerInfo.Domain.JAPC.equals(serverInfo.getDomain())) {
            throw new IllegalArgumentException("The service '" + serverInfo.getServerName() + "' is not a JAPC service");
        }
        if (serverInfo.getServerName() == null) {
            throw new IllegalArgumentException("Invalid server information is passed");
        }
        // skip the domain prefix
        int prefixLength = ServerInfo.Domain.JAPC.getPrefix().length();
        String serverConfig = serverInfo.getServerLocation().substring(prefixLength);
        // A location holding only the prefix, or blanks after it, is rejected.
        if (serverConfig == null || "".equals(serverConfig.trim())) {
            throw new IllegalArgumentException("Invalid server information is passed");
        } else {
            String[] configsTxt = serverConfig.split(ESCAPED_CONFIG_SEPARATOR);
            List<Properties> configs = new ArrayList<Properties>();
            for (String configTxt : configsTxt) {
                // Blank segments, for example from "||||" between two configurations, are skipped.
                if (configTxt != null && !"".equals(configTxt.trim())) {
                    Properties config = parseConfiguration(configTxt);
                    // Configurations naming another service are logged and dropped. The returned
                    // array can therefore be shorter than the stored list, or even empty.
                    if (serverInfo.getServerName().equals(
                            config.getProperty("serviceName"))) {
                        configs.add(config);
                    } else {
                        log.error("Inconsistent CCDB information for JAPC service '" + serverInfo.getServerName()
                                + "': configuration for '"
                                + config.getProperty("serviceName")
                                + "' was found");
                    }
                }
            }
            return configs.toArray(new Properties[configs.size()]);
        }
    }

    /**
     * Converts a set of configuration keys and values into a string representation.
     *
     * @param config contains key-value pairs to be composed into a string representation
     * @return the String created from the configuration properties
     */
    private static String composeConfiguration(Properties config) {
        StringBuilder sb = new StringBuilder();
        // Iteration follows the Properties hash order, so the composed order can differ between
        // calls. Parsing does not depend on it.
        for (Map.Entry<Object, Object> entry : config.entrySet()) {
            if (sb.length() > 0) {
                sb.append(PROP_SEPARATOR);
            }
            sb.append(entry.getKey().toString() + KEY_VALUE_SEPARATOR + entry.getValue().toString());
        }
        return sb.toString();
    }

    /**
     * Parses a string, which contains a service configuration, and puts the corresponding key-values pairs in a
     * Properties instance
     *
     * @param configTxt contains the string representation of a service configuration
     * @return the Properties instance with configuration key-values pairs
     */
    private static Properties parseConfiguration(String configTxt) {
        String[] parts = configTxt.split(ESCAPED_PROP_SEPARATOR);
        Properties config = new Properties();
        for (String part : parts) {
            // The first "=" splits key from value, so "url=a=b" gives key "url" and value "a=b". A
            // part without "=" is dropped, and a repeated key keeps its last value.
            int index = part.indexOf(KEY_VALUE_SEPARATOR);
            if (index >= 0) {
                String key = part.substring(0, index);
                String value = part.substring(index + 1);
                config.setProperty(key, value);
            }
        }
        return config;
    }
}
