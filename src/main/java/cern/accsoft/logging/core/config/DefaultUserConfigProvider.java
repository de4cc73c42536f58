/*
 * Loads a properties resource from the classpath once, at construction, preferring a variant with
 * "-dev" inserted before ".properties". If neither resource is found or reading fails, it either
 * logs and continues or fails construction, depending on ignoreResourcesNotFound. getParams hands
 * out the loaded Properties object itself, so callers share it.
 */
package cern.accsoft.logging.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultUserConfigProvider implements UserConfigProvider {

    /**
     * Uses AbstractConfig's logger name, so these messages appear under that class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfig.class);

    private final Properties params;
    private final boolean ignoreResourcesNotFound;

    public DefaultUserConfigProvider(String location, boolean ignoreResourcesNotFound) {
        this.params = new Properties();
        this.ignoreResourcesNotFound = ignoreResourcesNotFound;

        initParams(location);
    }

    private void initParams(String configLocation) {
        Reader reader = null;

        // Stays true only when the dev resource was found; it selects which name the success
        // message reports.
        boolean devConf = true;
        try {
            InputStream stream = getStreamForDevProperties(configLocation);

            if (stream == null) {
                stream = getClass().getResourceAsStream(configLocation);
                devConf = false;
            }
            if (stream == null) {
                throw new IOException("Resource not found: " + configLocation);
            }

            // An InputStreamReader without a charset decodes with the platform default.
            reader = new InputStreamReader(stream);
            params.load(reader);

            logReadConfigLocation(devConf, configLocation);
        } catch (IOException e) {
            if (ignoreResourcesNotFound) {
                LOGGER.info("Could not load properties from  {}", configLocation, e);
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            // Closing the reader also closes the wrapped stream; a failure there is only logged,
            // so it cannot replace the load outcome.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LOGGER.warn("Exception while closing input stream reader ", e);
                }
            }
        }
    }

    private void logReadConfigLocation(boolean devConfiguration, String location) {
        String readConfig = (devConfiguration) ? getDevLocationFor(location) : location;
        LOGGER.info("Read module configuration from {} file", getClass().getResource(readConfig).getPath());
    }

    private InputStream getStreamForDevProperties(String location) {
        String devLocation = getDevLocationFor(location);

        try {
            return getClass().getResourceAsStream(devLocation);
        } catch (NullPointerException e) {
            // ignore, fall back to the production properties
            return null;
        }

    }

    private String getDevLocationFor(String location) {
        // replaceAll takes a regex, hence the escaped dot: "/conf/app.properties" becomes
        // "/conf/app-dev.properties". A location without ".properties" maps to itself, so the dev
        // lookup then finds the production resource.
        return location.replaceAll("\\.properties", "-dev\\.properties");
    }

    @Override
    public Properties getParams() {
        return params;
    }

}
