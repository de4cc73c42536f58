/*
 * Stand-in for the device-parameter library (JAPC) run-time class of a simple value (cern.japc.SimpleParameterValue).
 */
package cern.japc.spi.value;

import java.util.Locale;

import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;

public class SimpleParameterValueImpl implements SimpleParameterValue {

    private static final long serialVersionUID = 1L;

    private final Object value;

    private final ValueType valueType;

    /** See ParameterValueFactory.newParameterValue(Object). */
    public SimpleParameterValueImpl(Object value) {
        this.value = value;
        Class<?> type = value.getClass();
        String shape = "";
        if (type.isArray()) {
            type = type.getComponentType();
            shape = "_ARRAY";
        }
        if (type.isArray()) {
            type = type.getComponentType();
            shape = "_ARRAY_2D";
        }
        try {
            if (!type.isPrimitive() && type != String.class) {
                type = (Class<?>) type.getField("TYPE").get(null);
            }
            this.valueType = ValueType.valueOf(type.getSimpleName().toUpperCase(Locale.ROOT) + shape);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Not a simple value: " + value.getClass().getName());
        }
    }

    @Override
    public ValueType getValueType() {
        return valueType;
    }

    @Override
    public Object getObject() {
        return value;
    }
}
