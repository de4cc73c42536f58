/*
 * Supplies the parameter definitions that AbstractConfig resolves and checks keys against.
 */
package cern.accsoft.logging.core.config;

import java.util.List;

public interface SupportedConfig {

    List<SupportedParam> getSupportedParams();

}
