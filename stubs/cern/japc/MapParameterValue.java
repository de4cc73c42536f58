/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.MapParameterValue: named fields, each a simple value.
 */
package cern.japc;

public interface MapParameterValue extends ParameterValue {

    /** The field names, in the order the value was built with. */
    String[] getNames();

    /** The value of the field, or null for an unknown name. */
    SimpleParameterValue get(String name);
}
