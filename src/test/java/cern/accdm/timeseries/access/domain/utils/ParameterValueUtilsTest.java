/*
 * Checks that ParameterValueUtils.toScalarMapParameterValue collates a list of acquired map values
 * into one map of arrays, with one slot per input value for the acquisition stamps, cycle stamps,
 * selectors and each scalar field. Array-valued fields are dropped, and an empty list gives null.
 */
package cern.accdm.timeseries.access.domain.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ValueHeaderImpl;

public class ParameterValueUtilsTest {

    @Test
    public void collatesScalarFieldsAndHeaders() {
        // The first value has x=5, s="a" and an array field; the second has s="b" and y=2.5. Only
        // s is in both.
        MapParameterValue map = ParameterValueUtils.toScalarMapParameterValue(Arrays.asList(
                value(10, 1, "S1", "x", 5, "s", "a", "arr", new double[] {1}), value(20, 2, "S2", "s", "b", "y", 2.5)));
        assertArrayEquals(new long[] {10, 20}, (long[]) map.get(ParameterValueUtils.FIELD_ACQ_STAMPS).getObject());
        assertArrayEquals(new long[] {1, 2}, (long[]) map.get(ParameterValueUtils.FIELD_CYCLE_STAMPS).getObject());
        assertArrayEquals(new String[] {"S1", "S2"}, (String[]) map.get(ParameterValueUtils.FIELD_SELECTORS).getObject());
        // The second value has no x, so its slot holds 0, and the column stays an int array.
        assertArrayEquals(new int[] {5, 0}, (int[]) map.get("x").getObject());
        assertEquals(ValueType.INT_ARRAY, map.get("x").getValueType());
        assertArrayEquals(new String[] {"a", "b"}, (String[]) map.get("s").getObject());
        // Here the missing field is in the first value, so slot 0 is 0 and slot 1 holds 2.5.
        assertArrayEquals(new double[] {0, 2.5}, (double[]) map.get("y").getObject(), 0);
        // A field holding an array gets no column at all.
        assertNull(map.get("arr"));
        assertNull(ParameterValueUtils.toScalarMapParameterValue(Collections.<AcquiredParameterValue>emptyList()));
    }

    /**
     * Fields alternate name and value, so the array must have even length with a String at each
     * even index. The LinkedHashMap keeps the given field order.
     */
    private static AcquiredParameterValue value(long acq, long cycle, String selector, Object... fields) {
        Map<String, SimpleParameterValue> map = new LinkedHashMap<String, SimpleParameterValue>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put((String) fields[i], ParameterValueFactory.newParameterValue(fields[i + 1]));
        }
        return new AcquiredParameterValueImpl(new ValueHeaderImpl(acq, cycle, selector), ParameterValueFactory.newParameterValue(map));
    }
}
