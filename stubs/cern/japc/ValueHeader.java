/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.ValueHeader: the stamps and selector of an
 * acquisition.
 */
package cern.japc;

import java.io.Serializable;

public interface ValueHeader extends Serializable {

    long getAcqStampMillis();

    long getCycleStampMillis();

    Selector getSelector();
}
