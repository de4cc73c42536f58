/*
 * Describes one parameter: its name, the coder that decodes its text, its default text, a help
 * message, and whether a value is required.
 */
package cern.accsoft.logging.core.config;

import cern.accsoft.logging.core.coders.CoderTxt;

public interface SupportedParam {

    public String getName();

    public CoderTxt<?> getParser();

    public String getDefaultValue();

    public String getEndUserHelpMessage();

    public boolean isRequired();

}
