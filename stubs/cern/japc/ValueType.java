/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.ValueType: the type of a simple value, a scalar,
 * an array (_ARRAY) or a 2-D array (_ARRAY_2D) of its element type.
 */
package cern.japc;

public enum ValueType {
    BOOLEAN, BOOLEAN_ARRAY, BOOLEAN_ARRAY_2D, BYTE, BYTE_ARRAY, BYTE_ARRAY_2D, CHAR, CHAR_ARRAY, CHAR_ARRAY_2D,
    SHORT, SHORT_ARRAY, SHORT_ARRAY_2D, INT, INT_ARRAY, INT_ARRAY_2D, LONG, LONG_ARRAY, LONG_ARRAY_2D,
    FLOAT, FLOAT_ARRAY, FLOAT_ARRAY_2D, DOUBLE, DOUBLE_ARRAY, DOUBLE_ARRAY_2D, STRING, STRING_ARRAY, STRING_ARRAY_2D;

    public boolean isArray() {
        return name().endsWith("_ARRAY");
    }

    public boolean isArray2d() {
        return name().endsWith("_ARRAY_2D");
    }
}
