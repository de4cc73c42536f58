/*
 * Wraps a Semaphore whose total permit count can be changed while threads hold or wait for
 * permits. setPermits compares the requested total with the stored one and releases or removes the
 * difference, while acquire, tryAcquire and release simply delegate.
 */
package cern.accsoft.logging.core.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DynamicSemaphore {

    private final ResizeableSemaphore semaphore;
    /**
     * Configured total rather than the available count; after construction only setPermits changes
     * it.
     */
    private int permits;

    public DynamicSemaphore(int permits) {
        this.semaphore = new ResizeableSemaphore(permits);
        this.permits = permits;
    }

    /**
     * Synchronized so two resizes cannot compute delta from the same stored total.
     */
    public synchronized void setPermits(int permits2set) {
        if (permits2set < 1) {
            throw new IllegalArgumentException(
                    "Semaphore must have at least 1 permit so cannot be set to " + permits2set);
        }

        int delta = permits2set - this.permits;

        if (delta == 0) {
            // no change
            return;
        } else {
            // record new number of permits
            this.permits = permits2set;

            // Going from 3 to 5 releases 2 permits; going from 5 to 3 removes 2 with
            // reducePermits, which does not block and can leave the available count negative, so
            // acquirers wait until enough holders release.
            if (delta > 0) {
                // inc number of permits

                semaphore.release(delta);
            } else {
                // reduce number of permits

                // delta will be negative so we need to invert it
                delta *= -1;

                semaphore.reducePermits(delta);
            }
        }
    }

    /**
     * Needed because Semaphore.reducePermits is protected; this override makes it callable from
     * the enclosing class.
     */
    private static class ResizeableSemaphore extends Semaphore {

        private static final long serialVersionUID = 2055819457886099340L;

        private ResizeableSemaphore(int permits) {
            super(permits);
        }

        @Override
        protected void reducePermits(int reduction) {
            super.reducePermits(reduction);
        }

    }

    public void acquire() throws InterruptedException {
        semaphore.acquire();
    }

    public boolean tryAcquire(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return semaphore.tryAcquire(timeout, timeUnit);
    }

    public void release() {
        semaphore.release();
    }

}
