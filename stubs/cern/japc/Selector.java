/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.Selector: the cycle selector of an acquisition.
 */
package cern.japc;

import java.io.Serializable;

public interface Selector extends Serializable {

    String getId();
}
