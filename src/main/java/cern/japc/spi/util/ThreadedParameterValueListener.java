package cern.japc.spi.util;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps existing ParameterValueListener to serve every request in separate
 * thread.
 * 
 * 
 */
public class ThreadedParameterValueListener implements ParameterValueListener {
    /**
     * The logger.
     */
    private static final Logger log = LoggerFactory.getLogger(ThreadedParameterValueListener.class);

    /** Actual value parameter listener for notifications. */
    private final ParameterValueListener pvl;

    /** executor for delivering the updates. */
    private final JapcExecutor executor;

    /**
     * Creates the parameter value listener to deliver updates in another thread
     * using a specified ParameterValueListener.
     * 
     * @param executor
     *            executor
     * @param pvl
     *            the ParameterValueListener to deliver the updates
     */
    public ThreadedParameterValueListener(JapcExecutor executor, ParameterValueListener pvl) {
        // Every delivery for pvl is submitted to this executor.
        this.pvl = pvl;
        this.executor = executor;
    }

    /**
     * Creates the parameter value listener to deliver updates in another thread
     * using a specified ParameterValueListener. The threadpool will be set to
     * the default JAPC one.
     * 
     * @param pvl
     *            the ParameterValueListener to deliver the updates
     */
    public ThreadedParameterValueListener(ParameterValueListener pvl) {
        // Shares the process-wide pool, which is created on first use.
        this(JapcExecutor.get(), pvl);
    }

    /** {@inheritDoc} */
    @Override
    public void valueReceived(String parameterName, AcquiredParameterValue val) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("forwarding update for " + parameterName + " in separate thread");
            }
            // A RejectedExecutionException under the ABORT strategy is caught below, so the update
            // is dropped and logged rather than thrown back into the notifying thread. Under WAIT
            // this call may block until the pool accepts the task.
            executor.execute(new ValueReceivedCommand(parameterName, val, pvl));
        } catch (RuntimeException e) {
            log.warn("Failed to deliver value update for " + parameterName + " in separate thread (discarding)" + " [" + e.getClass().getName() + ": "
                    + e.getMessage() + "]");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void exceptionOccured(String parameterName, String description, ParameterException exception) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("forwarding exception for " + parameterName + " in separate thread");
            }
            // Same hand-off and failure handling as valueReceived.
            executor.execute(new ExceptionOccuredCommand(parameterName, description, exception, pvl));
        } catch (RuntimeException e) {
            log.warn("Failed to deliver exception update for " + parameterName + " in separate thread (discarding)" + " [" + e.getClass().getName() + ": "
                    + e.getMessage() + "]");
        }
    }

    /**
     * Executes valueReceived command in a thread pool.
     * 
     * 
     */
    private static final class ValueReceivedCommand implements Runnable {

        /** The AcquiredParameterValue for sending to delegate listener. */
        private final AcquiredParameterValue val; // NOPMD

        /** The name of the parameter. */
        private final String parameterName; // NOPMD

        /** The delegate listener. */
        private final ParameterValueListener listener; // NOPMD

        /**
         * Constructor.
         * 
         * @param parameterName
         *            the name of the parameter
         * @param val
         *            the AcquiredParameterValue
         * @param listener
         *            the delegate listener
         */
        ValueReceivedCommand(String parameterName, AcquiredParameterValue val, ParameterValueListener listener) {
            // The value is held by reference and handed to the listener later on a pool thread,
            // not at construction.
            this.parameterName = parameterName;
            this.val = val;
            this.listener = listener;
        }

        /**
         * Executes the delivery of the updates.
         */
        public void run() {
            try {
                // Deliveries run on pool threads, so with more than one thread, successive updates
                // to the same listener may run concurrently and complete out of order. Exceptions
                // are logged here so they never reach the pool, but Errors still propagate.
                listener.valueReceived(parameterName, val);
            } catch (Exception ex) {
                log.error("Failed to deliver update for " + parameterName, ex);
            }
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            // This text appears in the executor's warning when a submission is retried.
            return "Update for " + parameterName;
        }
    }

    /**
     * Executes exception notification command in a thread pool.
     * 
     * 
     */
    private static final class ExceptionOccuredCommand implements Runnable {

        /** The parameter name. */
        private final String parameterName; // NOPMD

        /** The exception description. */
        private final String description; // NOPMD

        /** The exception exception. */
        private final ParameterException parameterException; // NOPMD

        /** The delegate listener. */
        private final ParameterValueListener listener; // NOPMD

        /**
         * Constructor.
         * 
         * @param parameterName
         *            the name of the parameter
         * @param description
         *            the exception description
         * @param parameterException
         *            the exception
         * @param listener
         *            the delegate listener
         */
        ExceptionOccuredCommand(String parameterName, String description, ParameterException parameterException, ParameterValueListener listener) {
            this.parameterName = parameterName;
            this.description = description;
            this.parameterException = parameterException;
            this.listener = listener;
        }

        /**
         * Executes the delivery of the exception report.
         */
        public void run() {
            try {
                // Exceptions from the listener are logged here and do not reach the pool thread.
                listener.exceptionOccured(this.parameterName, this.description, this.parameterException);
            } catch (Exception ex) { // NOPMD
                log.error("Failed to deliver exception for " + parameterName, ex);
            }
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return "Exception for " + parameterName;
        }
    }

}
