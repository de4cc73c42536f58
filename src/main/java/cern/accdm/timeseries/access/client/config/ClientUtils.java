package cern.accdm.timeseries.access.client.config;

/**
 * Utility class that sets the application name and user name as system properties.
 */
public class ClientUtils {

    /**
     * Set system properties "logging.client.app.name" and "logging.client.user.name". If the app name has already been
     * set then it will not be changed but the user name will be.
     */
    public static void setAppAndUsr(final String application, final String user) {

        // An app name set earlier, for example with -D at startup, is kept. The user name is
        // always overwritten.
        if (System.getProperty("logging.client.app.name") == null) {
            System.setProperty("logging.client.app.name", application);
        }

        System.setProperty("logging.client.user.name", user);
    }

    /**
     * Sets the "logging.client.user.name" property.
     */
    public static void setUsr(final String user) {
        System.setProperty("logging.client.user.name", user);
    }
}
