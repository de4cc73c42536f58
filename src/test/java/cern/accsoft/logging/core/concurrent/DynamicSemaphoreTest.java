package cern.accsoft.logging.core.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class DynamicSemaphoreTest {

    /** A pool of four resources of which at most the semaphore's permits are lent at once. */
    static class Pool implements BlockingResourcePool<String> {
        final DynamicSemaphore permits;
        final Queue<String> free = new ConcurrentLinkedQueue<String>(Arrays.asList("r1", "r2", "r3", "r4"));

        Pool(DynamicSemaphore permits) {
            this.permits = permits;
        }

        public String getResource(long timeout, TimeUnit timeUnit) {
            try {
                return permits.tryAcquire(timeout, timeUnit) ? free.poll() : null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        public boolean releaseResource(String resource) {
            free.add(resource);
            permits.release();
            return true;
        }
    }

    private final ExecutorService threads = Executors.newFixedThreadPool(6);

    @After
    public void stop() throws InterruptedException {
        threads.shutdownNow();
        assertTrue(threads.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void poolLendsAtMostThePermitsWhileTheyAreResized() throws Exception {
        DynamicSemaphore semaphore = new DynamicSemaphore(2);
        Pool pool = new Pool(semaphore);
        Set<String> lent = ConcurrentHashMap.newKeySet();
        AtomicInteger most = new AtomicInteger();
        List<Future<?>> done = new ArrayList<Future<?>>();
        for (int t = 0; t < 6; t++) {
            done.add(threads.submit(() -> {
                for (int i = 0; i < 200; i++) {
                    String resource = pool.getResource(5, TimeUnit.SECONDS);
                    assertNotNull(resource);
                    assertTrue(lent.add(resource));
                    most.accumulateAndGet(lent.size(), Math::max);
                    lent.remove(resource);
                    pool.releaseResource(resource);
                }
                return null;
            }));
        }
        for (Future<?> f : done) {
            f.get(10, TimeUnit.SECONDS);
        }
        assertTrue(most.get() <= 2);

        // Grown to 4, four borrowers hold a resource at the same time.
        semaphore.setPermits(4);
        CyclicBarrier together = new CyclicBarrier(4);
        done.clear();
        for (int t = 0; t < 4; t++) {
            done.add(threads.submit(() -> {
                String resource = pool.getResource(5, TimeUnit.SECONDS);
                together.await(5, TimeUnit.SECONDS);
                return pool.releaseResource(resource);
            }));
        }
        for (Future<?> f : done) {
            assertEquals(Boolean.TRUE, f.get(10, TimeUnit.SECONDS));
        }
        assertEquals(4, pool.free.size());
    }

    @Test
    public void resizingWhileHeldAndBadSizes() throws Exception {
        DynamicSemaphore semaphore = new DynamicSemaphore(3);
        for (int i = 0; i < 3; i++) {
            semaphore.acquire();
        }
        // Shrunk to 1 with 3 held: only after all 3 are back is one permit free.
        semaphore.setPermits(1);
        semaphore.release();
        semaphore.release();
        assertFalse(semaphore.tryAcquire(0, TimeUnit.SECONDS));
        semaphore.release();
        assertTrue(semaphore.tryAcquire(0, TimeUnit.SECONDS));
        assertFalse(semaphore.tryAcquire(0, TimeUnit.SECONDS));

        // Growing wakes a waiting thread.
        Future<Boolean> waiter = threads.submit(() -> semaphore.tryAcquire(5, TimeUnit.SECONDS));
        semaphore.setPermits(1);
        semaphore.setPermits(2);
        assertTrue(waiter.get(5, TimeUnit.SECONDS));

        for (int bad : new int[] { 0, -1 }) {
            try {
                semaphore.setPermits(bad);
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals("Semaphore must have at least 1 permit so cannot be set to " + bad, e.getMessage());
            }
        }
    }
}
