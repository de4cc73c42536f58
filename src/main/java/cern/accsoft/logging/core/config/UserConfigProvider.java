/*
 * Source of user-set parameter text as Properties, consulted before system properties and
 * defaults.
 */
package cern.accsoft.logging.core.config;

import java.util.Properties;

public interface UserConfigProvider {

    public Properties getParams();

}
