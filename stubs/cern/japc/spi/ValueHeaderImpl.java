/*
 * Stand-in for the device-parameter library (JAPC) run-time classes of a value header (cern.japc.ValueHeader) and,
 * nested, of a selector (cern.japc.Selector).
 */
package cern.japc.spi;

import cern.japc.Selector;
import cern.japc.ValueHeader;

public class ValueHeaderImpl implements ValueHeader {

    private static final long serialVersionUID = 1L;

    private final long acqStampMillis;

    private final long cycleStampMillis;

    private final Selector selector;

    public ValueHeaderImpl(long acqStampMillis, long cycleStampMillis, String selectorId) {
        this.acqStampMillis = acqStampMillis;
        this.cycleStampMillis = cycleStampMillis;
        this.selector = new SelectorImpl(selectorId);
    }

    @Override
    public long getAcqStampMillis() {
        return acqStampMillis;
    }

    @Override
    public long getCycleStampMillis() {
        return cycleStampMillis;
    }

    @Override
    public Selector getSelector() {
        return selector;
    }

    static class SelectorImpl implements Selector {

        private static final long serialVersionUID = 1L;

        private final String id;

        SelectorImpl(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
