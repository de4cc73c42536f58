/*
 * Builds a fixed map of parameter values at construction from the supported parameter list. For
 * each parameter it takes the user provider's property, else the same-named system property, else
 * the parameter's default text, and decodes it with the parameter's coder. A required parameter
 * left without a value aborts construction, while optional ones are left out, so getParam returns
 * null for them. Provider keys that no parameter declares are only logged.
 */
package cern.accsoft.logging.core.config;

import cern.accsoft.commons.util.StringUtils;
import cern.accsoft.logging.core.coders.CoderTxt;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfig implements Config {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfig.class);

    /**
     * Name-to-definition lookup; if a name repeats in the supported list, the later definition
     * wins.
     */
    private final Map<String, SupportedParam> paramName2paramDef;
    private final Map<String, Object> effectiveConfig;
    /**
     * May be null, in which case only system properties and defaults are consulted.
     */
    private final UserConfigProvider userConfigurationProvider;
    private final SupportedConfig supportedConfig;

    protected AbstractConfig(UserConfigProvider userConfigurationProvider, SupportedConfig supportedConfig) {
        this.paramName2paramDef = new HashMap<String, SupportedParam>();
        this.effectiveConfig = new HashMap<String, Object>();

        if (supportedConfig == null) {
            throw new IllegalArgumentException("Module configuration must not be null");
        }

        this.supportedConfig = supportedConfig;
        this.userConfigurationProvider = userConfigurationProvider;

        // Order matters: checkIgnoredValues looks names up in the map that initParamsMap fills.
        initParamsMap();
        createEffectiveConfig();
        checkIgnoredValues();
    }

    private void initParamsMap() {
        for (SupportedParam paramDef : supportedConfig.getSupportedParams()) {
            paramName2paramDef.put(paramDef.getName(), paramDef);
        }
    }

    private void createEffectiveConfig() {
        for (SupportedParam param : supportedConfig.getSupportedParams()) {
            Object decodedValue = null;
            String valueAsString = userConfigurationProvider != null ? userConfigurationProvider.getParams().getProperty(
                    param.getName()) : null;
            // Text for which StringUtils.hasText is false counts as unset, so a user entry like
            // "timeout=" falls through to the system property and then to the default.
            if (!StringUtils.hasText(valueAsString)) {
                valueAsString = System.getProperty(param.getName());
            }
            if (!StringUtils.hasText(valueAsString)) {
                decodedValue = getDefaultValue(param);
            } else {
                decodedValue = getConfigValue(param, valueAsString);
            }

            // Optional parameters without a value are skipped rather than stored as null.
            if ((decodedValue == null) && param.isRequired()) {
                throw new RuntimeException("No value set for required parameter " + param.getName());
            } else if (decodedValue == null) {
                continue;
            }

            effectiveConfig.put(param.getName(), decodedValue);
        }
    }

    private Object getConfigValue(SupportedParam param, String valueAsString) {
        try {
            return param.getParser().parse(valueAsString);
        } catch (CoderTxt.ParsingException e) {
            // Rethrowing with the parameter name makes a malformed user or system value stop
            // construction.
            throw new RuntimeException("Error while parsing value for parameter " + param.getName(), e);
        }
    }

    private Object getDefaultValue(SupportedParam param) {
        String valueAsString = param.getDefaultValue();

        if (!StringUtils.hasText(valueAsString)) {
            // Null tells the caller there is no value: an error for required parameters, a skip
            // for optional ones.
            LOGGER.warn("No default value for parameter {} ignoring", param.getName());
            return null;
        }

        try {
            return param.getParser().parse(valueAsString);
        } catch (CoderTxt.ParsingException e) {
            throw new RuntimeException("Error while parsing default value for parameter " + param.getName(), e);
        }
    }

    private void checkIgnoredValues() {
        if (userConfigurationProvider == null) {
            LOGGER.warn("No external configuration provided, skipping");
            return;
        }

        // Only the provider's keys are checked; system properties are never reported as ignored.
        for (Map.Entry<?, ?> entry : userConfigurationProvider.getParams().entrySet()) {
            SupportedParam paramDef = paramName2paramDef.get(entry.getKey());
            if (paramDef == null) {
                LOGGER.warn("Ignored config param: {} with value: {}", entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public Object getParam(String paramName) {
        return effectiveConfig.get(paramName);
    }

    @Override
    public boolean isSupported(String paramName) {
        return paramName2paramDef.containsKey(paramName);
    }

}
