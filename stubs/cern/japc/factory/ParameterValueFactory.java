/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.factory.ParameterValueFactory: builds values.
 */
package cern.japc.factory;

import java.util.Map;

import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.spi.value.MapParameterValueImpl;
import cern.japc.spi.value.SimpleParameterValueImpl;

public final class ParameterValueFactory {

    private ParameterValueFactory() {
    }

    public static SimpleParameterValue newParameterValue(long[] value) {
        return new SimpleParameterValueImpl(value);
    }

    public static SimpleParameterValue newParameterValue(String[] value) {
        return new SimpleParameterValueImpl(value);
    }

    /**
     * A boxed primitive or String, or an array or 2-D array of a primitive type or String; its run-time class gives
     * the value type. Anything else throws IllegalArgumentException.
     */
    public static SimpleParameterValue newParameterValue(Object value) {
        return new SimpleParameterValueImpl(value);
    }

    /** The fields in the map's iteration order. */
    public static MapParameterValue newParameterValue(Map<String, SimpleParameterValue> values) {
        return new MapParameterValueImpl(values);
    }
}
