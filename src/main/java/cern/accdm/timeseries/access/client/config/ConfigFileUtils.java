/*
 * Builds a ConfigProperties from a named properties source, checks that the required client and
 * application names are present, turns text values into enum, boolean and timestamp settings, and
 * caches the result under the name it was asked for. The name is first tried as a classpath
 * resource bundle and, only if none exists, read as a filesystem path; both branches apply the
 * same key rules in the same order. Keys read later override earlier ones that write the same
 * field. Any validation error is thrown before the result is cached, so a failed load is attempted
 * again on the next call.
 */
package cern.accdm.timeseries.access.client.config;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.util.TimestampFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class ConfigFileUtils {

    /**
     * Default source name for the no-argument overload; with ".properties" removed it becomes the
     * bundle base name "configuration".
     */
    private static final String CONFIGURATION_FILE = "configuration.properties";

    /**
     * Keyed by the exact string passed in, so "configuration.properties" and
     * "./configuration.properties" are separate entries; entries are never removed, and callers
     * receive the cached instance itself, so a setter called on it is seen by every later caller.
     */
    private static Hashtable<String, ConfigProperties> configurations = new Hashtable<String, ConfigProperties>();

    /**
     * Will get the configuration the file. Try to load the file with the ResourceBundle method. If not found, will load with the Properties
     * method
     */
    public static ConfigProperties getConfigurations(String configurationfile) {
        // On a cache hit the source is not read again, so edits made to the file after the first
        // load are not picked up.
        if (!configurations.containsKey(configurationfile)) {
            // Starts from the ConfigProperties defaults; only keys present in the source replace
            // them.
            ConfigProperties configProperties = new ConfigProperties();
            boolean fileProperty = false;
            ResourceBundle resource = null;
            try {
                // Every ".properties" occurrence is removed to form a base name, which
                // ResourceBundle looks up on the classpath, including locale variants; for
                // example, "configuration.properties" becomes "configuration".
                resource = ResourceBundle.getBundle(configurationfile.replace(".properties", ""));
            } catch (MissingResourceException e) {
                // With no bundle on the classpath, the same name is read as a file path instead,
                // relative to the working directory unless it is absolute.
                fileProperty = true;
            }

            if (fileProperty || resource == null) {
                Properties properties = new Properties();
                FileInputStream fIStream;
                try {
                    // Opens the name as given, with its extension kept.
                    fIStream = new FileInputStream(configurationfile);
                    try {
                        properties.load(fIStream);
                    } finally {
                        // Closed in finally so the stream is released even if load throws.
                        fIStream.close();
                    }
                    // A missing or empty CLIENT_NAME or APPLICATION_NAME aborts the whole load.
                    if (properties.getProperty("CLIENT_NAME") == null || properties.getProperty("CLIENT_NAME").equals("")) {
                        throw new RuntimeException("CLIENT_NAME must be set in the " + configurationfile + " file");
                    }
                    configProperties.setClientName(properties.getProperty("CLIENT_NAME"));
                    if (properties.getProperty("APPLICATION_NAME") == null || properties.getProperty("APPLICATION_NAME").equals("")) {
                        throw new RuntimeException("APPLICATION_NAME must be set in the " + configurationfile + " file");
                    }
                    configProperties.setApplicationName(properties.getProperty("APPLICATION_NAME"));
                    // Several spellings map to one location. For example, "MEASDB_PRO_DEFAULT",
                    // "MESDB_PRO_DEFAULT", "MEASDB_PRO_ONLY" and "MESDB_PRO_ONLY" all give
                    // MDB_PRO, and the _DEFAULT and _ONLY forms give the same value. A key that is
                    // present but empty is rejected like any unknown value.
                    if (properties.getProperty("DATASOURCE_PREFERENCES") != null) {
                        DataLocationPreferences dataLocationPreferences = null;

                        if (properties.getProperty("DATASOURCE_PREFERENCES").equals("LHCLOG_PRO_DEFAULT")) {
                            dataLocationPreferences = DataLocationPreferences.LDB_PRO;
                        } else if (properties.getProperty("DATASOURCE_PREFERENCES").equals("LHCLOG_TEST_DEFAULT")) {
                            dataLocationPreferences = DataLocationPreferences.LDB_DEV;
                        } else if (properties.getProperty("DATASOURCE_PREFERENCES").equals("MEASDB_PRO_DEFAULT")
                                || properties.getProperty("DATASOURCE_PREFERENCES").equals("MESDB_PRO_DEFAULT")) {
                            dataLocationPreferences = DataLocationPreferences.MDB_PRO;
                        } else if (properties.getProperty("DATASOURCE_PREFERENCES").equals("MEASDB_DEV_DEFAULT") 
                                || properties.getProperty("DATASOURCE_PREFERENCES").equals("MESDB_DEV_DEFAULT")) {
                            dataLocationPreferences = DataLocationPreferences.MDB_DEV;
                        } else if (properties.getProperty("DATASOURCE_PREFERENCES").equals("LHCLOG_PRO_ONLY")) {
                            dataLocationPreferences = DataLocationPreferences.LDB_PRO;
                        } else if (properties.getProperty("DATASOURCE_PREFERENCES").equals("LHCLOG_TEST_ONLY")) {
                            dataLocationPreferences = DataLocationPreferences.LDB_DEV;
                        } else if (properties.getProperty("DATASOURCE_PREFERENCES").equals("MEASDB_PRO_ONLY")
                                || properties.getProperty("DATASOURCE_PREFERENCES").equals("MESDB_PRO_ONLY")) {
                            dataLocationPreferences = DataLocationPreferences.MDB_PRO;
                        } else {
                            // An unknown value fails the load instead of falling back to the
                            // LDB_PRO default.
                            throw new RuntimeException("DATASOURCE_PREFERENCES not recognized. e.g. LHCLOG_PRO_DEFAULT or MESDB_PRO_DEFAULT");
                        }
                        configProperties.setDatasourcePreferences(dataLocationPreferences);
                    }

                    // Read after DATASOURCE_PREFERENCES and written to the same field, so when
                    // both keys are set this one wins; its accepted values are the constant names
                    // themselves.
                    if (properties.getProperty("DATA_LOCATION_PREFERENCES") != null) {
                        DataLocationPreferences dataLocationPreferences = null;

                        if (properties.getProperty("DATA_LOCATION_PREFERENCES").equals("LDB_PRO")) {
                            dataLocationPreferences = DataLocationPreferences.LDB_PRO;
                        } else if (properties.getProperty("DATA_LOCATION_PREFERENCES").equals("LDB_DEV")) {
                            dataLocationPreferences = DataLocationPreferences.LDB_DEV;
                        } else if (properties.getProperty("DATA_LOCATION_PREFERENCES").equals("MDB_PRO")) {
                            dataLocationPreferences = DataLocationPreferences.MDB_PRO;
                        } else if (properties.getProperty("DATA_LOCATION_PREFERENCES").equals("MDB_DEV")) {
                            dataLocationPreferences = DataLocationPreferences.MDB_DEV;
                        } else if (properties.getProperty("DATA_LOCATION_PREFERENCES").equals("MDB_AND_LDB_PRO")) {
                            dataLocationPreferences = DataLocationPreferences.MDB_AND_LDB_PRO;
                        } else if (properties.getProperty("DATA_LOCATION_PREFERENCES").equals("MDB_AND_LDB_DEV")) {
                            dataLocationPreferences = DataLocationPreferences.MDB_AND_LDB_DEV;
                        } else {
                            throw new RuntimeException("DATA_LOCATION_PREFERENCES not recognized. e.g. LDB_PRO or MDB_PRO");
                        }
                        configProperties.setDatasourcePreferences(dataLocationPreferences);
                    }

                    if (properties.getProperty("TIMEZONE") != null) {
                        // Enum valueOf needs the exact, case-sensitive constant name, such as
                        // "UTC_TIME"; any other text throws IllegalArgumentException, which is not
                        // caught here.
                        configProperties.setTimezone(LoggingTimeZone.valueOf(properties.getProperty("TIMEZONE")));
                    }
                    if (properties.getProperty("FILE_DIRECTORY") != null) {
                        configProperties.setFileDirectory(properties.getProperty("FILE_DIRECTORY"));
                    }
                    // Only "false", in any case, turns verbose output off; values such as "no",
                    // "0" or an empty string keep the default true.
                    if (properties.getProperty("VERBOSE") != null && properties.getProperty("VERBOSE").toUpperCase().equals("FALSE")) {
                        configProperties.setVerbose(false);
                    }
                    if (properties.getProperty("UNIX_TIME_OUTPUT") != null) {
                        // parseBoolean gives true only for "true", ignoring case; any other value,
                        // "yes" included, sets false.
                        configProperties.setTimeUnixFormat(Boolean.parseBoolean(properties.getProperty("UNIX_TIME_OUTPUT")));
                    }

                    if (properties.getProperty("CORRECTION_SELECTION") != null) {
                        // Same exact-name rule as TIMEZONE, e.g. "BEST_NOW".
                        configProperties.setDerivationSelection(DerivationSelection.valueOf(properties.getProperty("CORRECTION_SELECTION")));
                    }

                    if (properties.getProperty("CORRECTION_TIME_UTC") != null) {
                        // The text is parsed by TimestampFactory.parseUTCTimestamp and replaces
                        // the time that was captured when the ConfigProperties was created.
                        configProperties.setDerivationTime(TimestampFactory.parseUTCTimestamp(properties.getProperty("CORRECTION_TIME_UTC")));
                    }
                } catch (IOException e) {
                    // Any IOException, whether the file is absent or a read fails, is reported as
                    // not found and the original exception is dropped. The RuntimeExceptions
                    // thrown above for bad values are not IOExceptions, so they pass through
                    // unchanged.
                    throw new RuntimeException(configurationfile + " FILE NOT FOUND");
                }
            } else if (resource != null) {
                // The bundle branch repeats the file branch's rules, so a change to key handling
                // has to be made in both. containsKey is checked first because getString throws
                // MissingResourceException for an absent key.
                if (!resource.containsKey("CLIENT_NAME") || resource.getString("CLIENT_NAME").equals("")) {
                    throw new RuntimeException("CLIENT_NAME must be set in the " + configurationfile + " file");
                }
                configProperties.setClientName(resource.getString("CLIENT_NAME"));
                if (!resource.containsKey("APPLICATION_NAME") || resource.getString("APPLICATION_NAME").equals("")) {
                    throw new RuntimeException("APPLICATION_NAME must be set in the " + configurationfile + " file");
                }
                configProperties.setApplicationName(resource.getString("APPLICATION_NAME"));
                // Same spelling-to-location mapping as the file branch.
                if (resource.containsKey("DATASOURCE_PREFERENCES")) {
                    DataLocationPreferences dataLocationPreferences = null;
                    if (resource.getString("DATASOURCE_PREFERENCES").equals("LHCLOG_PRO_DEFAULT")) {
                        dataLocationPreferences = DataLocationPreferences.LDB_PRO;
                    } else if (resource.getString("DATASOURCE_PREFERENCES").equals("LHCLOG_TEST_DEFAULT")) {
                        dataLocationPreferences = DataLocationPreferences.LDB_DEV;
                    } else if (resource.getString("DATASOURCE_PREFERENCES").equals("MEASDB_PRO_DEFAULT")
                            || resource.getString("DATASOURCE_PREFERENCES").equals("MESDB_PRO_DEFAULT")) {
                        dataLocationPreferences = DataLocationPreferences.MDB_PRO;
                    } else if (resource.getString("DATASOURCE_PREFERENCES").equals("MEASDB_DEV_DEFAULT")
                            || resource.getString("DATASOURCE_PREFERENCES").equals("MESDB_DEV_DEFAULT")) {
                        dataLocationPreferences = DataLocationPreferences.MDB_DEV;
                    } else if (resource.getString("DATASOURCE_PREFERENCES").equals("LHCLOG_PRO_ONLY")) {
                        dataLocationPreferences = DataLocationPreferences.LDB_PRO;
                    } else if (resource.getString("DATASOURCE_PREFERENCES").equals("LHCLOG_TEST_ONLY")) {
                        dataLocationPreferences = DataLocationPreferences.LDB_DEV;
                    } else if (resource.getString("DATASOURCE_PREFERENCES").equals("MEASDB_PRO_ONLY")
                            || resource.getString("DATASOURCE_PREFERENCES").equals("MESDB_PRO_ONLY")) {
                        dataLocationPreferences = DataLocationPreferences.MDB_PRO;
                    } else {
                        throw new RuntimeException("DATASOURCE_PREFERENCES not recognized. e.g. LHCLOG_PRO_DEFAULT or MESDB_PRO_DEFAULT");
                    }
                    configProperties.setDatasourcePreferences(dataLocationPreferences);
                }
                // As in the file branch, this key overrides DATASOURCE_PREFERENCES when both are
                // present.
                if (resource.containsKey("DATA_LOCATION_PREFERENCES")) {
                    DataLocationPreferences dataLocationPreferences = null;

                    if (resource.getString("DATA_LOCATION_PREFERENCES").equals("LDB_PRO")) {
                        dataLocationPreferences = DataLocationPreferences.LDB_PRO;
                    } else if (resource.getString("DATA_LOCATION_PREFERENCES").equals("LDB_DEV")) {
                        dataLocationPreferences = DataLocationPreferences.LDB_DEV;
                    } else if (resource.getString("DATA_LOCATION_PREFERENCES").equals("MDB_PRO")) {
                        dataLocationPreferences = DataLocationPreferences.MDB_PRO;
                    } else if (resource.getString("DATA_LOCATION_PREFERENCES").equals("MDB_DEV")) {
                        dataLocationPreferences = DataLocationPreferences.MDB_DEV;
                    } else if (resource.getString("DATA_LOCATION_PREFERENCES").equals("MDB_AND_LDB_PRO")) {
                        dataLocationPreferences = DataLocationPreferences.MDB_AND_LDB_PRO;
                    } else if (resource.getString("DATA_LOCATION_PREFERENCES").equals("MDB_AND_LDB_DEV")) {
                        dataLocationPreferences = DataLocationPreferences.MDB_AND_LDB_DEV;
                    } else {
                        throw new RuntimeException("DATA_LOCATION_PREFERENCES not recognized. e.g. LDB_PRO or MDB_PRO");
                    }
                    configProperties.setDatasourcePreferences(dataLocationPreferences);
                }
                if (resource.containsKey("TIMEZONE")) {
                    configProperties.setTimezone(LoggingTimeZone.valueOf(resource.getString("TIMEZONE")));
                }
                if (resource.containsKey("FILE_DIRECTORY")) {
                    configProperties.setFileDirectory(resource.getString("FILE_DIRECTORY"));
                }
                // Same rule as in the file branch: only a case-insensitive "false" disables
                // verbose output.
                if (resource.containsKey("VERBOSE") && resource.getString("VERBOSE").toUpperCase().equals("FALSE"))
                    configProperties.setVerbose(false);
                if (resource.containsKey("UNIX_TIME_OUTPUT"))
                    configProperties.setTimeUnixFormat(Boolean.parseBoolean(resource.getString("UNIX_TIME_OUTPUT")));

                if (resource.containsKey("CORRECTION_SELECTION")) {
                    configProperties.setDerivationSelection(DerivationSelection.valueOf(resource.getString("CORRECTION_SELECTION")));
                }

                if (resource.containsKey("CORRECTION_TIME_UTC")) {
                    configProperties.setDerivationTime(TimestampFactory.parseUTCTimestamp(resource.getString("CORRECTION_TIME_UTC")));
                }
            }
            // Reached only when every key present passed its checks, so only complete, valid
            // configurations are cached.
            configurations.put(configurationfile, configProperties);
        }

        return configurations.get(configurationfile);
    }

    /**
     * Loads, or returns from the cache, the default "configuration.properties" source.
     */
    public static ConfigProperties getConfigurations() {
        return getConfigurations(CONFIGURATION_FILE);
    }
}
