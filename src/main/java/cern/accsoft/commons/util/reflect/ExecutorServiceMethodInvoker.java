package cern.accsoft.commons.util.reflect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.util.Assert;

/**
 * 
 * A method invoker that uses {@link ExecutorService} for target objects invocations.
 * Execution timeout parameter allows to throw an {@link IllegalStateException} in 
 * case when an invocation on some target has not been completed before the timeout expires. 
 * A timeout of zero or less waits as long as needed.
 * 
 * @see {@link AbstractMethodInvoker} for more information on method delegation 
 */
public class ExecutorServiceMethodInvoker extends AbstractMethodInvoker {

    private ExecutorService executorService;
    private long methodInvocationTimeout;

    /**
     * Default constructor
     */
    public ExecutorServiceMethodInvoker() {
        // The cached pool grows a thread per concurrent task, and a timeout of -1 waits without
        // limit.
        this(Executors.newCachedThreadPool(), -1);
    }

    public ExecutorServiceMethodInvoker(final ExecutorService executor, long methodInvocationTimeout) {
        // Spring's Assert rejects a null executor with IllegalArgumentException.
        Assert.notNull(executor);
        this.executorService = executor;
        this.methodInvocationTimeout = methodInvocationTimeout;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public long getMethodInvocationTimeout() {
        return methodInvocationTimeout;
    }

    /*
     * Non-javadoc:
     * submit method invocation on each provided target to the executor service
     * and collect results
     */
    protected Object[] doInvoke(final Object[] targets, final Method method, final Object[] args) {

        // Every invocation is submitted before any result is awaited, so the targets run
        // concurrently.
        final List<Future<Object>> futures = new ArrayList<Future<Object>>(targets.length);

        for (int i = 0; i < targets.length; i++) {
            final Object target = targets[i];
            final Future<Object> future = executorService.submit(new Callable<Object>() {
                public Object call() {
                    return invoke(target, method, args);
                }
            });
            futures.add(future);
        }

        long timeout = getMethodInvocationTimeout();
        final Object[] results = new Object[targets.length];
        // Results are read in target order, and each wait gets the full timeout. With 3 targets
        // and 100 ms, the caller can wait up to 300 ms. The first failing or late result throws,
        // and the remaining futures are cancelled without being read.
        try {
            for (int i = 0; i < futures.size(); i++) {
                results[i] = getFutureResult(method, futures.get(i), timeout);
            }
        } catch (RuntimeException e) {
            for (Future<Object> pending : futures) {
                pending.cancel(true);
            }
            throw e;
        }

        return results;
    }

    private static Object getFutureResult(final Method method, final Future<Object> future, long timeout) {
        try {
            // Zero or a negative timeout waits as long as needed.
            if (timeout <=0) {
                return future.get();                
            } else {
                return future.get(timeout, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Execution of the method invocation has been interrupted: " + e.getMessage(), e);
        } catch (ExecutionException e) {
            // Runtime exceptions from the target reach the caller unchanged. Checked exceptions
            // and Errors become an IllegalStateException that carries only their message.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            } else {
                throw new IllegalStateException("Unexpected exception thrown by method - " + method + ": " 
                        + e.getCause().getMessage());
            }
        } catch (TimeoutException e) {
            // A timed-out task is cancelled so that it does not keep running on the pool.
            future.cancel(true);
            throw new IllegalStateException("Execution of the method exceeded configured timeout of " + timeout + "ms");
        }
    }
}
