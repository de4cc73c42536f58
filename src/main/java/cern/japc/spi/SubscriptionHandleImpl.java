package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.SubscriptionHandle;

/**
 * Implementation of the JAPC SubscriptionHandle
 *
 */
public class SubscriptionHandleImpl extends SubscriptionConfigurationImpl implements SubscriptionHandle,
        ParameterValueListener {

    // members
    private final ImmutableParameter parameter;
    private final ParameterValueListener parameterValueListener;

    /**
     * Volatile so that start and stop on one thread are seen by the threads delivering events,
     * which read this flag on every value.
     */
    private volatile boolean monitoring;

    private SubscriptionSource subscriptionSource;

    private SubscriptionStrategy subscriptionStrategy;

    /**
     * Constructor which takes a reference to the owning parameter and a client listener. The default data delivery mode
     * is PUSH.
     *
     * @param parameter the parameter which owns this handle object
     * @param subscriptionSource
     *            the source which provides the events for this subscription
     * @param parameterValueListener the client listener
     */
    public SubscriptionHandleImpl(ImmutableParameter parameter, SubscriptionSource subscriptionSource,
            ParameterValueListener parameterValueListener) {
        // 10 is the PUSH data delivery mode
        this(parameter, subscriptionSource, parameterValueListener, 10);
    }

    /**
     * Constructor which takes a reference to the owning parameter, a subscription source, a client listener and a
     * delivery mode.
     *
     * @param parameter the parameter which owns this handle object
     * @param subscriptionSource
     *            the source which provides the events for this subscription; the selector is taken from this source
     * @param parameterValueListener the client listener
     * @param dataDeliveryMode the data delivery mode
     */
    public SubscriptionHandleImpl(ImmutableParameter parameter, SubscriptionSource subscriptionSource,
                                  ParameterValueListener parameterValueListener, int dataDeliveryMode) {

        // The super call runs before the null checks below, so a null subscriptionSource fails
        // here with a NullPointerException instead of an IllegalArgumentException.
        super(subscriptionSource.getSelector(), dataDeliveryMode);

        // check the parameter
        if (parameter == null) {
            throw new IllegalArgumentException("The parameter cannot be null");
        }

        // check the parameterValueListener
        if (parameterValueListener == null) {
            throw new IllegalArgumentException("The parameterValueListener cannot be null");
        }

        // initialize the members
        this.parameter = parameter;
        // This must be assigned before notifyDataDeliveryModeChange runs, because the strategy is
        // built from getListener().
        this.parameterValueListener = parameterValueListener;

        this.subscriptionSource = subscriptionSource;
        // The source gets this handle before subscriptionStrategy exists. Events arriving now are
        // dropped, because monitoring is still false and both listener methods check it first.
        this.subscriptionSource.initializeSubscriptionSource(this);

        // call to initialize the strategy
        notifyDataDeliveryModeChange(dataDeliveryMode);
    }

    /* -------------------------- Inherited from ParameterExceptionListener ----------------------------- */
    /**
     * Forwards the received exception to the current subscription strategy, but only while monitoring.
     *
     * @param parameterName the name extracted from the received exception, may be null
     * @param descriptor the description of the received exception, may be null
     * @param parameterException the received exception
     */
    @Override
    public final void exceptionOccured(String parameterName, String descriptor, ParameterException parameterException) {
        if (isMonitoring()) {
            subscriptionStrategy.exceptionOccured(parameterName, descriptor, parameterException);
        }
    }

    /* -------------------------- Inherited from ParameterValueListener ----------------------------- */
    /**
     * Forwards the received value to the current subscription strategy, but only while monitoring.
     *
     * @param parameterName the name from the received value, may be null
     * @param parameterValue the received value
     */
    @Override
    public final void valueReceived(String parameterName, AcquiredParameterValue parameterValue) {
        if (isMonitoring()) {
            subscriptionStrategy.valueReceived(parameterName, parameterValue);
        }
    }

    /**
     * Unlike the listener methods, this does not check isMonitoring and always goes to the current
     * strategy.
     */
    @Override
    public AcquiredParameterValue peekValue(long cycleId) throws ParameterException {
        return subscriptionStrategy.peekValue(cycleId);
    }

    /**
     * Returns a reference to the owning parameter.
     *
     * @return a reference to the owning parameter
     * @see SubscriptionHandle#getParameter()
     */
    @Override
    public final ImmutableParameter getParameter() {
        return parameter;
    }

    /**
     * Returns a reference to the client listener.
     *
     * @return a reference to the client listener
     * @see SubscriptionConfiguration#getListener()
     */
    @Override
    public final ParameterValueListener getListener() {
        return parameterValueListener;
    }

    /**
     * Starts the subscription if it is not already monitoring.
     *
     * @throws ParameterException
     *             when starting the subscription fails
     */
    @Override
    public final void startMonitoring() throws ParameterException {
        if (!isMonitoring()) {
            try {
                // The flag is set before starting, so values delivered while startSubscription
                // runs are already forwarded. It is reset only on ParameterException.
                monitoring = true;
                subscriptionSource.startSubscription();
            } catch (ParameterException pe) {
                monitoring = false;
                throw pe;
            }
        }

    }

    /**
     * To be invoked by the parameter's close implementation in order to release the resources.
     *
     * @see Parameter#close()
     */
    @Override
    public final void stopMonitoring() {
        if (isMonitoring()) {
            // The flag is cleared before stopping, so events arriving during stopSubscription are
            // dropped rather than forwarded.
            monitoring = false;
            subscriptionSource.stopSubscription();
        }
    }

    /**
     * Checks if this component is monitoring for events, i.e. monitoring was started and not stopped since.
     *
     * @return true if this component is monitoring for events, false otherwise
     */
    @Override
    public final boolean isMonitoring() {
        return monitoring;
    }

    /* ----------- Inherited from SubscriptionConfigurationImpl -------------------- */
    /**
     * Creates the strategy according to the given data delivery mode.
     *
     * @param dataDeliveryMode the new data delivery mode
     */
    @Override
    protected void notifyDataDeliveryModeChange(int dataDeliveryMode) {
        // 10 is the PUSH data delivery mode
        if (dataDeliveryMode == 10) {
            // Each call replaces the strategy with a new instance. Nothing held by the previous
            // strategy is carried over. The strategy is given the client listener, not this
            // handle.
            subscriptionStrategy = new PushSubscriptionStrategy(getListener());
        } else {
            subscriptionStrategy = new PullSubscriptionStrategy(getListener());
        }
    }
}
