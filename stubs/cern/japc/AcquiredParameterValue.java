/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.AcquiredParameterValue: one acquisition, a value
 * with its header.
 */
package cern.japc;

import java.io.Serializable;

public interface AcquiredParameterValue extends Serializable {

    ParameterValue getValue();

    ValueHeader getHeader();
}
