/*
 * Read access to resolved parameter values and to which parameter names are declared.
 */
package cern.accsoft.logging.core.config;

public interface Config {

    public Object getParam(String paramName);

    public boolean isSupported(String paramName);

}
