package cern.japc.spi.util;

import cern.accsoft.commons.util.concurrent.DefaultThreadFactory;
import cern.japc.spi.jmx.MBean;
import cern.japc.spi.jmx.MBeanRegistry;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Threadpool for update deliveries for the JAPC clients to prevent some updates
 * from blocking others across the same interface.
 * 
 * The threadpool is started
 * lazily and some of the parameters of the threadpool can be set through
 * properties:
 * <ul>
 * <li>japc.ext.cmwrda.maxthreads - maximum number of threads in the pool (if
 * not set, uses a number of default).
 * <li>japc.ext.cmwrda.blockstrategy - at the moment the possible values are
 * 'wait' (wait for the task queue to become available again; this may block the
 * calling thread), 'abort' (abort the task - thread will be notified of the
 * failure using an exception), and 'discard' (default; discards the oldest
 * queued task to allow delivery of the newest data).
 * <li>japc.ext.cmwrda.buffersize - Buffer size of the request queue for the
 * executor defaults to 900.
 * </ul>
 * 
 */
public final class JapcExecutor {

    /**
     * The logger.
     */
    private static final Logger log = LoggerFactory.getLogger(JapcExecutor.class);

    /** System property for overriding the number of threads. */
    public static final String SYSPROP_MAXTHREADS = "japc.ext.cmwrda.maxthreads"; // NOPMD

    /** System property for overriding the blocking strategy. */
    public static final String SYSPROP_BLOCKSTRAT = "japc.ext.cmwrda.blockstrategy"; // NOPMD

    /** System property for queuing buffer. */
    public static final String SYSPROP_BUFSIZE = "japc.ext.cmwrda.buffersize"; // NOPMD

    /** blocking strategy to abort/fail. */
    public static final String BS_ABORT = "abort"; // NOPMD

    /** blocking strategy to wait for a free thread. */
    public static final String BS_WAIT = "wait"; // NOPMD

    /** blocking strategy to discard excessive update. */
    public static final String BS_DISCARD = "discard"; // NOPMD

    /** System property for setting the number of threads for the
      * scheduled executor.
      *
      */
    public static final String SYSPROP_SCHEDULED_THREADS = "japc.scheduled.executor.threads";

    /** Time in ms an idle thread is kept before removal from threadpool. */
    private static final long THREAD_KEEPALIVE = 5 * 60 * 1000;

    /** the interval in ms after which a blocked thread will try again to enqueue the task; only used for 'wait' policy. */
    private static final long WAIT_POLICY_INTERVAL = 100;

    /** default number of threads in the threadpool. */
    static final int MAX_THREADS_DEFAULT = 40;

    /** Default value for max buffered requests. */
    static final int MAX_REQUESTS_BUFFERED_DEFAULT = 900;

    /** threadpool. */
    private final ThreadPoolExecutor executor;

    /** contains the max number of threads specified by the system property. */
    private final int maxThreads; // NOPMD

    /** strategy to execute for blocking of the queue or termination Strategy. */
    private final BlockingStrategy blockingStrategy; // NOPMD

    /** Size of the executor thread's queue. */
    private final int maxRequestsBuffered = Integer.getInteger(SYSPROP_BUFSIZE, MAX_REQUESTS_BUFFERED_DEFAULT); // NOPMD

    /** this holds the singleton value of the JapcExecutor. */
    private static JapcExecutor singleton; // NOPMD

    /** the requestBuffer used by the JapcExecutor this is part of the JapcExecutor, but needed separately for the jmx interface. */
    private final ArrayBlockingQueue<Runnable> requestBuffer;

    private static final int SCHEDULED_THREADS_DEFAULT = 2;

    /** Scheduled executor. */
    private static ScheduledExecutorService scheduledExecutor = null;

    /**
     * Package-private; use {@link #get()} to obtain the singleton. Creates the threadpool.
     * 
     */
    JapcExecutor() {
        // Integer.getInteger falls back to the default when the property is missing or not an
        // integer. A value below 1, here or for the buffer size, makes the pool or queue
        // constructor throw IllegalArgumentException, which then escapes get().
        this.maxThreads = Integer.getInteger(SYSPROP_MAXTHREADS, MAX_THREADS_DEFAULT);

        String blockStrategyTxt = System.getProperty(SYSPROP_BLOCKSTRAT, BS_DISCARD);
        BlockingStrategy bs = BlockingStrategy.DISCARD;
        try {
            // Matching ignores case, so "Wait" selects WAIT. An unknown value falls back to
            // DISCARD with a warning.
            bs = BlockingStrategy.getById(blockStrategyTxt);
        } catch (Throwable t) {
            log.warn("Failed to find blocking strategy for '" + blockStrategyTxt + "'; defaulting to " + BS_DISCARD);
        }
        blockingStrategy = bs;

        if (log.isDebugEnabled()) {
            // Logs the raw property text, not the strategy actually chosen after fallback.
            log.debug("creating JAPC threadpool with max " + maxThreads + " threads and max " + maxRequestsBuffered + " requests buffered; "
                    + " block strategy = '" + blockStrategyTxt + "'");
        }
        this.requestBuffer = new ArrayBlockingQueue<Runnable>(this.maxRequestsBuffered);
        // Core and maximum sizes are equal, so the pool never grows past maxThreads and further
        // tasks queue. Rejection starts only when the bounded queue is full. With the defaults
        // that means 40 running plus 900 queued tasks.
        this.executor = new ThreadPoolExecutor(maxThreads, maxThreads, THREAD_KEEPALIVE, TimeUnit.MILLISECONDS, this.requestBuffer,
                new DefaultThreadFactory("JapcExecutor-thread-", true));
        // allow core threads to time out as well, so idle threads are released
        this.executor.allowCoreThreadTimeOut(true);

        // WAIT and ABORT both install AbortPolicy. The difference lies in execute(), which retries
        // for WAIT and rethrows for ABORT.
        switch (blockingStrategy) {
        case WAIT:
        case ABORT:
            this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
            break;
        case DISCARD:
            this.executor.setRejectedExecutionHandler(new DiscardOldestPolicy());
            break;
        // Unreachable while all three strategies are handled. The executor would otherwise keep
        // its default AbortPolicy.
        default:
            break;
        }

        // Registered last, so the MBean only sees fully set fields.
        initJmx();
    }

    /**
     * Gets the JapcExecutor singleton instance.
     * 
     * @return the singleton instance
     */
    public static synchronized JapcExecutor get() {
        // Properties are read only on the first call. Later changes to them have no effect on the
        // pool.
        if (singleton == null) {
            singleton = new JapcExecutor();
        }
        return singleton;
    }

    /**
     * Returns a scheduled executor.
     * 
     * @return scheduled executor
     */
    public static synchronized ScheduledExecutorService getScheduledExecutor() {
     if (scheduledExecutor == null) {
        // The property is read once, on first use. Later calls return the same executor regardless
        // of it.
        int scheduledThreads = Integer.getInteger(SYSPROP_SCHEDULED_THREADS, SCHEDULED_THREADS_DEFAULT);
        scheduledExecutor = Executors.newScheduledThreadPool(scheduledThreads,
         new DefaultThreadFactory("JapcScheduledExecutor-thread-"));
     }
     return scheduledExecutor;
    }

    /**
     * Returns configuration of the blocked strategy id. The id is identical to the one used in JVM parameters.
     * 
     * @return id of the strategy
     */
    public String getBlockedExcecutionStrategy() {
        return blockingStrategy.getId();
    }

    /**
     * Gets the number of the maximal threads in the threadpool.
     * 
     * @return the number of the maximal threads in the threadpool
     */
    public int getMaximumPoolSize() {
        return executor.getMaximumPoolSize();
    }

    /**
     * Returns the number of the minimum number of threads in the threadpool (the core threads).
     * 
     * @return the number of the minimum number of threads in the threadpool
     */
    public int getMinimumPoolSize() {
        // Equals the maximum, since both sizes are set to maxThreads. The live thread count can
        // still fall to zero because core threads time out.
        return executor.getCorePoolSize();
    }

    /**
     * Gets the current number of threads in the pool.
     * 
     * @return the current number of threads in the pool
     */
    public int getPoolSize() {
        // Can fall below the maximum, down to zero, once threads stay idle for the five-minute
        // keep-alive.
        return executor.getPoolSize();
    }

    /**
     * Returns the current size of the executor request buffer. It has limited size and it may throw away requests if the load is high (depending on the blocking strategy).
     * 
     * @return queue size
     */
    public int getBufferSize() {
        return executor.getQueue().size();
    }

    /**
     * Gets the size of the request buffer - that is the maximum queue size before the requests may be discarded.
     * 
     * @return the size of the request buffer - that is the maximum queue size before the requests may be discarded
     */
    public int getRequestBufferMaxSize() {
        return maxRequestsBuffered;
    }

    /**
     * Executes a task. The task will be delivered asynchronously.
     * With the 'abort' strategy a RejectedExecutionException is thrown when
     * the task cannot be queued; otherwise rejected submissions are retried.
     * 
     * @param command
     *            the task
     */
    public void execute(Runnable command) {
        // ABORT rethrows the rejection to the caller. Any other strategy retries every 100 ms with
        // no limit, blocking the calling thread until the task is queued. With DISCARD the handler
        // does not throw, so in practice this loop retries only under WAIT.
        while (true) {
            try {
                this.executor.execute(command);
                break;
            } catch (RejectedExecutionException ree) {
                if (blockingStrategy.equals(BlockingStrategy.ABORT)) {
                    throw ree;
                }

                log.warn("The task is blocked in JapcExecutor with WAIT POLICY : " + command);
                try {
                    // Interrupts are swallowed and the interrupt status is cleared, so an
                    // interrupt does not end the wait.
                    Thread.sleep(WAIT_POLICY_INTERVAL);
                } catch (InterruptedException ie) {
                    // ignore interruptions
                }
            }
        }
    }

    /**
     * Enumeration of possible blocking strategies.
     * 
     * 
     */
    private enum BlockingStrategy {

        /** strategy is to wait for the threadpool. */
        WAIT(BS_WAIT),
        /** strategy is to abort the request and notify the caller. */
        ABORT(BS_ABORT),
        /** strategy is to discard the request. */
        DISCARD(BS_DISCARD);

        /** identifier of the strategy. */
        private final String id;

        /**
         * Constructor.
         * 
         * @param id
         *            id of the strategy
         */
        BlockingStrategy(String id) {
            this.id = id;
        }

        /**
         * Gets the identifier of the strategy.
         * 
         * @return the identifier of the strategy
         */
        private String getId() {
            return id;
        }

        /**
         * Gets the strategy by identifier.
         * 
         * @param id
         *            identifier
         * @return strategy
         * @throws IllegalArgumentException
         *             if no strategy has this identifier
         */
        private static BlockingStrategy getById(String id) {
            String idLc = id.toLowerCase(); // NOPMD

            if (BS_WAIT.equals(idLc)) {
                return WAIT;
            } else if (BS_ABORT.equals(idLc)) {
                return ABORT;
            } else if (BS_DISCARD.equals(idLc)) {
                return DISCARD;
            }

            // Caught in the constructor, which then falls back to DISCARD.
            throw new IllegalArgumentException("Unknown blocking strategy: " + id);
        }
    }

    /**
     * Discard policy which logs.
     * 
     * 
     */
    private class DiscardOldestPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {

        /** {@inheritDoc} */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor tpExecutor) {
            log.warn("New task submission forces to discard the oldest task from JapcExecutor");
            // The parent drops the oldest queued task and resubmits r. If the executor is shut
            // down, r is silently dropped. The warning is logged once per rejection.
            super.rejectedExecution(r, tpExecutor);
        }
    }

    /**
     * Initializes the JMX interface.
     */
    private void initJmx() {
        MBeanRegistry.get().registerMBean("cern.japc:type=core,name=updateDelivery", new Jmx(), log);
    }

    /**
     * MBean interface of the {@link JapcExecutor} class.
     * 
     * 
     */
    public static interface JmxMBean {

        /**
         * Gets the maximum size of the queue (the amount of jobs that can wait
         * to be executed).
         * 
         * @return the maximum size of the queue
         */
        int getMaxBufferSize();

        /**
         * Gets the current size of the queue (the amount of jobs waiting to be
         * executed).
         * 
         * @return the current size of the queue
         */
        int getCurrentBufferSize();

        /**
         * Gets the number of maximal threads in the threadpool.
         * 
         * @return the number of maximal threads in the threadpool
         */
        int getMaxThreadPoolSize();

        /**
         * Gets the current number of threads in the pool.
         * 
         * @return the current number of threads in the pool
         */
        int getCurrentThreadPoolSize();

        /**
         * Returns the name of the strategy being used.
         * 
         * @return the policy by its name.
         */
        String getSaturationPolicy();

        /**
         * Gets the number of threads which are currently processing a request.
         * 
         * @return the number of threads
         */
        int getActiveThreadNumber();

        /**
         * Gets the number of updates delivered so far.
         * 
         * @return the number of updates delivered so far
         */
        long getDeliveredUpdateNumber();

    }

    /**
     * Implementation of {@link JmxMBean} for this class.
     * 
     * 
     */
    private class Jmx implements JmxMBean, MBean {

        /** {@inheritDoc} */
        @Override
        public int getActiveThreadNumber() {
            return JapcExecutor.this.executor.getActiveCount();
        }

        /** {@inheritDoc} */
        @Override
        public int getCurrentBufferSize() {
            // This is the executor's own work queue, so it matches getBufferSize().
            return JapcExecutor.this.requestBuffer.size();
        }

        /** {@inheritDoc} */
        @Override
        public int getCurrentThreadPoolSize() {
            return JapcExecutor.this.executor.getPoolSize();
        }

        /** {@inheritDoc} */
        @Override
        public long getDeliveredUpdateNumber() {
            // The JDK documents this count as approximate.
            return JapcExecutor.this.executor.getCompletedTaskCount();
        }

        /** {@inheritDoc} */
        @Override
        public int getMaxBufferSize() {
            return JapcExecutor.this.maxRequestsBuffered;
        }

        /** {@inheritDoc} */
        @Override
        public int getMaxThreadPoolSize() {
            return JapcExecutor.this.executor.getMaximumPoolSize();
        }

        /** {@inheritDoc} */
        @Override
        public String getSaturationPolicy() {
            // Returns the enum name, such as "DISCARD", while getBlockedExcecutionStrategy returns
            // the property id "discard".
            return JapcExecutor.this.blockingStrategy.toString();
        }

        /** {@inheritDoc} */
        @Override
        public String getDescription() {
            return "JAPC Executor JMX Interface";
        }

    }
}
