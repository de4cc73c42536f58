/*
 * Contract for a pool whose callers take a resource within a timeout and hand it back.
 */
package cern.accsoft.logging.core.concurrent;

import java.util.concurrent.TimeUnit;

public interface BlockingResourcePool<T> {

    public T getResource(long timeout, TimeUnit timeUnit);

    public boolean releaseResource(T resource);

}
