/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.ParameterValue: the base of every value.
 */
package cern.japc;

import java.io.Serializable;

public interface ParameterValue extends Serializable {
}
