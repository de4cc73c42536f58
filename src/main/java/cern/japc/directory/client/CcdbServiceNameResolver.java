package cern.japc.directory.client;

import cern.cmw.directory.client.DeviceInfo;
import cern.cmw.directory.client.Directory;
import cern.cmw.directory.client.ServerInfo;
import cern.japc.ParameterDescriptor;
import cern.japc.Parameters;
import cern.japc.factory.ServiceNameResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation of the service name resolver returns service names based on the configuration of device-server
 * associations in CCDB.
 * <p/>
 * First, the server information is retrieved from CCDB. The <tt>ServiceNameResolver</tt> checks the type of
 * communication protocol between server and clients (RDA, RDA3, YAMI, SNMP or JAPC). The service name for protocols
 * RDA, RDA3, YAMI and SNMP is, respectively, <tt>rda</tt>, <tt>rda3</tt>, <tt>yami</tt> and <tt>snmp</tt>.
 * <p/>
 * In the case of the JAPC protocol, the name of the server set in CCDB is the name of the JAPC implementation to be
 * used, e.g. <tt>demo</tt>. In this case, the <tt>ServiceNameResolver</tt> returns the name set in CCDB.
 * <p/>
 * <h1>Configuration</h1>
 * The following system property disables the service: {@value #SYSPROP_JAPC_CCDB_SERVICE_NAME_RESOLVER_DISABLED}
 */
public class CcdbServiceNameResolver implements ServiceNameResolver {

    private static final Logger log = LoggerFactory.getLogger(CcdbServiceNameResolver.class);

    public static final String SYSPROP_JAPC_CCDB_SERVICE_NAME_RESOLVER_DISABLED = "japc.ccdb.service.name.resolver.disabled";
    /**
     * Read once when the class loads. Only the presence of the property counts, not its value.
     */
    private static final boolean resolverDisabled = System.getProperty(SYSPROP_JAPC_CCDB_SERVICE_NAME_RESOLVER_DISABLED) != null;

    private static final String YAMI_SERVICE_NAME = "yami";
    private static final String SNMP_SERVICE_NAME = "snmp";

    private static final Directory directory = Directory.getInstance();

    /**
     * Returns the name of the service handling the specified parameter instance, derived from the server associated
     * to the device in CCDB.
     *
     * @param parameterName
     *            is the parameter's name, which uniquely identifies it within JAPC
     * @param parameterDescriptor
     *            is the descriptor containing additional information of the parameter.
     * @return the name of the service handling the parameter instance, or <code>null</code> if it can not be
     *         resolved. In tandem with the
     *         {@link cern.japc.directory.client.CcdbServiceConfigLookup CcdbServiceConfigLookup} it allows to
     *         automatically find the service configuration in the CCDB.
     */
    @Override
    public String getServiceName(final String parameterName, final ParameterDescriptor parameterDescriptor) {
        if (resolverDisabled) {
            return null;
        }
        String deviceName = Parameters.extractDeviceName(parameterName);

        try {
            DeviceInfo deviceInfo = directory.getDeviceInfo(deviceName);
            // A device without server info or without a server location counts as unresolved, so
            // the caller gets null rather than an exception.
            if (deviceInfo == null || deviceInfo.getServerInfo() == null
                    || deviceInfo.getServerInfo().getServerLocation() == null) {
                if (log.isDebugEnabled()) {
                    log.debug("No description found for the device '" + deviceName + "'");
                }
                return null;
            }
            ServerInfo serverInfo = deviceInfo.getServerInfo();
            // Only the five listed domains give a name; any other domain resolves to null. A null
            // domain makes the switch throw, and that is caught below as well.
            switch (serverInfo.getDomain()) {
                case YAMI:
                    return YAMI_SERVICE_NAME;
                // The returned name also matches the server entry that CcdbServiceConfigLookup
                // reads, which links the two lookups.
                case JAPC:
                    // the name of the server is the name of the JAPC implementation
                    return serverInfo.getServerName();
                case RDA:
                    return "rda";                    
                case RDA3:
                    return "rda3";
                case SNMP:
                    return SNMP_SERVICE_NAME;
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any lookup failure is logged at error level and resolved as null, the same as a
            // device with no description.
            log.error(e.getMessage(), e);
        }
        return null;
    }
}
