package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.client.net.SocksProxySelector;

import java.net.ProxySelector;

/**
 * <code>RunningMode</code> is a simple enum to capture the running mode of the API.
 * 
 * The supported running modes are:
 * <ul>
 * <li>{@code PRODUCTION} mode where the system properties for the production logging server configuration are automatically set;</li>
 * <li>{@code EXTERNAL} mode where the system properties for the production logging server configuration are automatically set, including for using a socks proxy connection to communicate with the server;</li>
 * <li>{@code DEVELOPMENT} mode where the system properties for the development logging server configuration are set unless already present;</li>
 * <li>{@code LOCAL} mode where the system properties for the local logging server configuration are set unless already present.</li>
 * </ul>
 * 
 */
enum RunningMode {
    PRODUCTION, DEVELOPMENT, EXTERNAL, LOCAL;

    /**
     * This only sets system properties. It must run before the first ServiceLocator lookup,
     * because the server properties are read once, when the Spring context is first loaded.
     */
    protected void configure() {
        switch (this) {
            case PRODUCTION:
                // PRODUCTION and EXTERNAL overwrite any server properties value already set.
                // DEVELOPMENT and LOCAL keep an existing value.
                System.setProperty(ServiceLocator.SERVER_PROPERTIES, ServiceLocator.PRO_SERVER_PROPERTIES);
                // Every mode sets the same MODE_KEY value. Only the server properties and the
                // proxy differ between modes.
                System.setProperty(ServiceLocator.MODE_KEY, "3");
                System.err.println("Running in " + this);
                break;
            case EXTERNAL:
                System.setProperty(ServiceLocator.SERVER_PROPERTIES, ServiceLocator.PRO_SERVER_PROPERTIES);
                System.setProperty(ServiceLocator.MODE_KEY, "3");
                // The new selector is given whatever is the default now. Calling configure twice
                // in EXTERNAL mode wraps the earlier SocksProxySelector again.
                final SocksProxySelector ps = new SocksProxySelector(ProxySelector.getDefault());
                ProxySelector.setDefault(ps);
                System.err.println("Running in " + this + " (with socks proxy on port " + ps.getSocksPort() + ")");
                break;
            case DEVELOPMENT:
                // An existing value is kept, so a value given on the command line overrides the
                // development default.
                if (System.getProperty(ServiceLocator.SERVER_PROPERTIES) == null) {
                    System.setProperty(ServiceLocator.SERVER_PROPERTIES, ServiceLocator.DEV_SERVER_PROPERTIES);
                }
                System.setProperty(ServiceLocator.MODE_KEY, "3");
                System.err.println("Running in " + this + " with config: " + System.getProperty(ServiceLocator.SERVER_PROPERTIES));
                break;
            case LOCAL:
                if (System.getProperty(ServiceLocator.SERVER_PROPERTIES) == null) {
                    System.setProperty(ServiceLocator.SERVER_PROPERTIES, ServiceLocator.LOCAL_SERVER_PROPERTIES);
                }
                System.setProperty(ServiceLocator.MODE_KEY, "3");
                System.err.println("Running in " + this + " with config: " + System.getProperty(ServiceLocator.SERVER_PROPERTIES));
                break;
        }
    }

}
