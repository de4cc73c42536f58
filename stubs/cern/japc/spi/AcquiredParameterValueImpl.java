/*
 * Stand-in for the device-parameter library (JAPC) run-time class of an acquired value
 * (cern.japc.AcquiredParameterValue).
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterValue;
import cern.japc.ValueHeader;

public class AcquiredParameterValueImpl implements AcquiredParameterValue {

    private static final long serialVersionUID = 1L;

    private final ValueHeader header;

    private final ParameterValue value;

    public AcquiredParameterValueImpl(ValueHeader header, ParameterValue value) {
        this.header = header;
        this.value = value;
    }

    @Override
    public ParameterValue getValue() {
        return value;
    }

    @Override
    public ValueHeader getHeader() {
        return header;
    }
}
