/*
 * Stand-in for the device-parameter library (JAPC) run-time class of a map value (cern.japc.MapParameterValue).
 */
package cern.japc.spi.value;

import java.util.LinkedHashMap;
import java.util.Map;

import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;

public class MapParameterValueImpl implements MapParameterValue {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, SimpleParameterValue> values;

    public MapParameterValueImpl(Map<String, SimpleParameterValue> values) {
        this.values = new LinkedHashMap<String, SimpleParameterValue>(values);
    }

    @Override
    public String[] getNames() {
        return values.keySet().toArray(new String[0]);
    }

    @Override
    public SimpleParameterValue get(String name) {
        return values.get(name);
    }
}
