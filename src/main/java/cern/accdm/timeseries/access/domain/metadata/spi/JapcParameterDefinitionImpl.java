/*
 * Describes one device/property parameter together with the variables bound to its field names,
 * and is built through the nested builder. The builder collects the names and the field map.
 * build() hands the builder's own map to the new instance instead of a copy. Fields added to the
 * builder afterwards therefore also show up in every definition it has already built.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.Variable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines a JAPC parameter, including the devicename/propertyname and one or more {@link Variable} mapped against field names.
 * 
 */
public class JapcParameterDefinitionImpl implements Serializable, JapcParameterDefinition {
    private static final long serialVersionUID = 8994476037909104130L;
    private final String propertyName;
    private final String deviceName;
    /**
     * This is the same map object as the builder's, and getFieldMap exposes it so callers can
     * change it.
     */
    private final Map<String, Variable> fieldMap;

    private JapcParameterDefinitionImpl(JapcParameterDefinitionBuilder builder) {
        propertyName = builder.getPropertyName();
        deviceName = builder.getDeviceName();
        fieldMap = builder.getFieldMap();
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public Map<String, Variable> getFieldMap() {
        return fieldMap;
    }
    
    @Override
    public Variable getVariableForField(String fieldName) {
        if (fieldMap == null) {
            return null;
        }
        // Returns null for a field name that has no variable bound to it.
        return fieldMap.get(fieldName);
    }

    public static class JapcParameterDefinitionBuilder {
        private String propertyName;
        private String deviceName;
        private Map<String, Variable> fieldMap = new HashMap<String, Variable>();

        public JapcParameterDefinitionBuilder setPropertyName(String propertyName) {
            this.propertyName = propertyName;
            return this;
        }

        public JapcParameterDefinitionBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public JapcParameterDefinitionBuilder addFieldVariable(String fieldName, Variable var) {
            // A repeated field name replaces the earlier variable; a HashMap also accepts a null
            // name or a null variable.
            fieldMap.put(fieldName, var);
            return this;
        }

        public Map<String, Variable> getFieldMap() {
            return fieldMap;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public JapcParameterDefinitionImpl build() {
            // Each call creates a new definition, but all of them share the one field map.
            return new JapcParameterDefinitionImpl(this);
        }
    }

}
