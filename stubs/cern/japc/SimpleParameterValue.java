/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.SimpleParameterValue: a scalar, an array or a 2-D
 * array.
 */
package cern.japc;

public interface SimpleParameterValue extends ParameterValue {

    ValueType getValueType();

    /** A scalar as a boxed primitive or a String; an array or 2-D array as the Java array itself. */
    Object getObject();
}
