package cern.japc.spi;

import cern.accsoft.commons.util.collections.CircularBuffer;
import cern.japc.FailSafeParameterValue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link FspvPeekingStrategy} that takes the last value in the buffer that has an AcqStamp earlier than the given
 * timestamp.
 */
public class LastBeforeTimestampStrategy implements FspvPeekingStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(LastBeforeTimestampStrategy.class);

    private long timestampNano;

    /**
     * @param timestampNano
     *            the NanoTime encoded timestamp the acquisition stamps are compared against
     */
    public LastBeforeTimestampStrategy(long timestampNano) {
        this.timestampNano = timestampNano;
    }

    /**
     * Returns null, never an empty list, unless the timeout has expired. Otherwise it returns a
     * one-element list holding the valid value with the greatest AcqStamp strictly below
     * timestampNano, or null if no value qualifies.
     */
    @Override
    public Collection<FailSafeParameterValue> peek(CircularBuffer<FailSafeParameterValue> buffer, boolean timeoutExpired) {
        FailSafeParameterValue lastBeforeTimestamp = null;
        if (timeoutExpired) {
            Iterator<FailSafeParameterValue> it = buffer.iterator();
            while (it.hasNext()) {
                FailSafeParameterValue fspv = it.next();
                if (fspv.getException() != null) {
                    // Values carrying an exception are skipped
                    LOG.debug("Skipped exception: " + fspv.getException().getMessage());
                    continue;
                }
                // The comparison is strict, so a stamp equal to timestampNano is never taken. If
                // two values have the same stamp, the first one met while iterating is kept.
                long acqStamp = fspv.getHeader().getAcqStamp();
                // Finds the last before the timestamp in the Buffer. Note that the buffer isn't necessarily ordered.
                if (acqStamp < timestampNano && (lastBeforeTimestamp == null || lastBeforeTimestamp.getHeader().getAcqStamp() < acqStamp)) {
                    lastBeforeTimestamp = fspv;
                }
            }
            if (lastBeforeTimestamp != null) {
                return Collections.singletonList(lastBeforeTimestamp);
            }
        }
        return null;
    }
}
