package cern.accsoft.commons.util.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorServiceMethodInvokerTest {

    public static class Target {
        final String name;
        final CountDownLatch latch;

        Target(String name, CountDownLatch latch) {
            this.name = name;
            this.latch = latch;
        }

        public String greet(String who) throws Exception {
            latch.countDown();
            // Returns only once every target has been entered, so the calls must run side by side.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                return "alone";
            }
            if (name.equals("runtime")) {
                throw new UnsupportedOperationException("no " + who);
            }
            if (name.equals("checked")) {
                throw new IOException("io " + who);
            }
            if (name.equals("error")) {
                throw new AssertionError("error " + who);
            }
            return name + ":" + who;
        }
    }

    private static final Method GREET;
    static {
        try {
            GREET = Target.class.getMethod("greet", String.class);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Object[] targets(String... names) {
        CountDownLatch latch = new CountDownLatch(names.length);
        Object[] targets = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            targets[i] = new Target(names[i], latch);
        }
        return targets;
    }

    @Test
    public void oneCallReachesEveryTargetConcurrentlyWithResultsInTargetOrder() {
        ExecutorServiceMethodInvoker invoker = new ExecutorServiceMethodInvoker();
        try {
            Object[] results = invoker.invoke(targets("a", "b", "c"), GREET, new Object[] { "x" });
            assertArrayEquals(new Object[] { "a:x", "b:x", "c:x" }, results);
        } finally {
            invoker.getExecutorService().shutdownNow();
        }
    }

    @Test
    public void targetFailuresAndTimeoutsReachTheCaller() throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        try {
            ExecutorServiceMethodInvoker invoker = new ExecutorServiceMethodInvoker(executor, 2000);
            expect(invoker, UnsupportedOperationException.class, "no x", "a", "runtime");
            expect(invoker, IllegalStateException.class, "io x", "a", "checked");
            expect(invoker, IllegalStateException.class, "error x", "a", "error");

            // The second target is never entered, so the first waits past the 50 ms timeout.
            CountDownLatch never = new CountDownLatch(2);
            invoker = new ExecutorServiceMethodInvoker(executor, 50);
            try {
                invoker.invoke(new Object[] { new Target("a", never) }, GREET, new Object[] { "x" });
                fail();
            } catch (IllegalStateException e) {
                assertEquals("Execution of the method exceeded configured timeout of 50ms", e.getMessage());
            }
            never.countDown();
            try {
                new ExecutorServiceMethodInvoker(null, 0);
                fail();
            } catch (IllegalArgumentException e) {
                // a null executor is refused
            }
        } finally {
            executor.shutdownNow();
            assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        }
    }

    private static void expect(AbstractMethodInvoker invoker, Class<?> type, String text, String... names) {
        try {
            invoker.invoke(targets(names), GREET, new Object[] { "x" });
            fail();
        } catch (RuntimeException | Error e) {
            assertSame(type, e.getClass());
            assertTrue(e.getMessage(), e.getMessage().endsWith(text));
        }
    }
}
