package cern.japc.spi.subscription;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SubscriptionFilter implments common part of the logic required to filter non
 * unique parameter subscriptions. It keeps internal map of client listeneres for
 * all subscriptions and forward received AcqurierParameterValue and exceptions
 * to it. When uniques (paramter, selector) pair have no more subscribers, it
 * immediatelly call stopSubscription method on ParameterSelectorSubscriptions.
 * 
 * To use common stuff from this class, you have to provide each specific
 * implemntation with it's own ParameterSelctoSubscriptions which implements
 * specific logic used for this specyfic implementation.
 * 
 * Feel free to have specific FilterSubscriptions class if it can do some more
 * filtering.
 * 
 */
public abstract class SubscriptionFilter {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SubscriptionFilter.class);

    /**
     * map subscriptions key (parameter name@selector.toString()) to the list of
     * clients for future reference.
     */
    private Map<String, ParameterSelectorSubscriptions> subscriptions = new ConcurrentHashMap<String, ParameterSelectorSubscriptions>();

    /**
     * Start subscription. If (paramter@selector) subscription is not unique,
     * than all of the subscribers will have auto-magic feature of being updated
     * with last know value of the parameter that is send out from ONE real
     * subscription
     * 
     * @param parameter
     *            Parameter to subscribe
     * @param selector
     *            Selector to use
     * @param pvl
     *            ParameterValueLinster that will receive updates
     * @throws ParameterException
     *             when there is any problem with subscribing to the parameter
     */
    public final synchronized void startSubscription(Parameter parameter, Selector selector,
            ParameterValueListener pvl) throws ParameterException {
        String sk = createSubscriptionKey(parameter.getName(), selector);
        ParameterSelectorSubscriptions pss = subscriptions.get(sk);
        if (pss == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("New subscription for " + parameter.getName() + "@" + selector);
            }

            // The entry is stored only after startSubscription returns. If creation or start
            // throws, nothing is registered, the exception reaches the caller, and the next call
            // for this key starts afresh.
            pss = createNewPSS(parameter, selector, pvl);
            // pss add itself as a listener of real subscription. pssimpl will
            // forward all update to it's clients.

            pss.startSubscription();
            // Registre only if we have success in creating new
            // ParameterSelectorSubscriptionsImpl
            subscriptions.put(sk, pss);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Subscription already exist for " + parameter.getName() + "@" + selector);
            }
            pss.addClient(pvl);
            // The client is added before the immediate update is sent, so an update delivered by
            // the real subscription in between still reaches it.
            pss.sendImmediateUpdateToClient(pvl);

        }

    }

    /**
     * Stops subscription for subscribed parameter. If we run out of clients,
     * this filter will automatically call stopSubscription on
     * ParameterSelectorSubscriptions, enabling it to stop real subscription in
     * the way it is implemented.
     * 
     * 
     * @param parameter
     *            Parameter to subscribe
     * @param selector
     *            Selector to use
     * @param pvl
     *            ParameterValueLinster that will receive updates
     */
    public final synchronized void stopSubscription(Parameter parameter, Selector selector,
            ParameterValueListener pvl) {
        String sk = createSubscriptionKey(parameter.getName(), selector);
        ParameterSelectorSubscriptions pss = subscriptions.get(sk);
        if (pss != null) {
            // removeClient itself calls stopSubscription when the last client goes. The entry
            // below is dropped only if that call returns normally. The client map rejects null, so
            // pvl must not be null.
            boolean isLastClient = pss.removeClient(pvl);
            if (isLastClient) {

                subscriptions.remove(sk);
            }
        } else {
            // An unknown key is only logged, and no exception reaches the caller.
            LOG.warn("trying to stopSubscription on parameter that has no active Subscription: " + sk);
        }
    }

    /**
     * Counts distinct parameter@selector keys, which means real subscriptions, not clients.
     */
    protected final int getSubscriptionNumber() {
        return subscriptions.size();
    }

    /**
     * Method for creating ParameterSelectorSubscriptions, specialized for the
     * various providers
     * 
     * @param parameter
     *            Parameter to subscirbe
     * @param selector
     *            Selector to use
     * @param pvl
     *            ParameterValueLinster that will receive updates
     * @return New configured ParameterSelectorSubscriptions instance
     * @throws ParameterException
     *             when there is any problem with creating new
     *             ParameterSelectorSubscripions. Most probably the source of
     *             problem will be in underlying real subscription
     */
    protected abstract ParameterSelectorSubscriptions createNewPSS(Parameter parameter, Selector selector,
            ParameterValueListener pvl) throws ParameterException;

    /**
     * This method create unique key from parameter and selector.
     * 
     * @param parameterName
     *            parameter name
     * @param selector
     *            selector
     * @return string consists of parameterName@selectorAsString, to create
     *         unique key for parameter@selector pair.
     */
    protected static String createSubscriptionKey(String parameterName, Selector selector) {
        // For example, parameter "DEV/PROP" with selector id "X", on-change true and no data
        // filter gives "DEV/PROP@X@true@null". Selectors differing in any of the three parts get
        // separate real subscriptions.
        return parameterName + '@' + getSelectorAsString(selector);
    }

    private static String getSelectorAsString(Selector selector) {
        // A null selector yields the same text as a selector whose id and data filter are null and
        // whose on-change flag is false, so the two share one subscription.
        if (selector == null) {
            return "null@false@null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(selector.getId());
        sb.append('@');
        sb.append(selector.isOnChange());
        sb.append('@');
        sb.append(selector.getDataFilter());
        return sb.toString();
    }

    /**
     * ParameterSelectorSubscriptions is able to re-map all incoming
     * AcquiredValues and exceptions from one single real subscriptin and
     * forward them to any number of client ParameterValueListeners.
     * 
     * It holds its clients. When the last client is removed, it will call
     * stopSubscription and the filter drops it.
     * 
     * Implementations can do fallowing:
     * <ul>
     * <li>If there are more than one client connected to parameter@selector
     * pair and there is no new update, than you can notify
     * new client with latest know value of AcquisitedParameterValue received
     * to date. This have to be implemnted in
     * sendImmediateUpdateToClient method. Implementin class will have access to
     * lastValue field it can use.</li>
     * </ul>
     * 
     * @see SubscriptionFilter
     * 
     * 
     */
    protected abstract static class ParameterSelectorSubscriptions implements ParameterValueListener {
        /**
         * We need to store the clients, but the HashMaps map values are not
         * used. Concurrent Map seams to be more suitable here because
         * forwarding of acquired parameter values can happen from receiving
         * thread of real subscription.
         */
        private static final Object PRESENT = new Object();

        /**
         * Map representing clients of this PSS. In map we have to store client
         * listener object, the key for later deregistration, and an object
         * (the value object is never used here) as the value.
         */
        private Map<ParameterValueListener, Object> clients = new ConcurrentHashMap<ParameterValueListener, Object>();

        /**
         * Parameter for subscription
         */
        protected final Parameter parameter;

        /**
         * Selector that describe parameter subscription
         */
        protected final Selector selector;

        /**
         * Last acquired parameter value or exception received. Everyone with access
         * to this can send last received acquired parameter value. This value
         * can be null if there was no update after real new subscription
         * was crated.
         */
        protected Object lastValue = null;

        /**
         * Constructor
         * 
         * @param parameter
         *            parameter for which subscription is opened
         * @param selector
         *            selector for this subscription
         * @param firstClient
         *            first client listener for this already opened subscriptions
         */
        public ParameterSelectorSubscriptions(Parameter parameter, Selector selector, ParameterValueListener firstClient) {
            this.parameter = parameter;
            this.selector = selector;
            // The clients map is initialised before this body runs. addClient is final, so no
            // subclass code runs here before subclass fields are set.
            addClient(firstClient);
        }

        /**
         * Register new client to this parameter@selector pair
         * 
         * @param pvl
         *            Client listener that will now receive info about what is
         *            happen with parameter@selector pair
         */
        public final void addClient(ParameterValueListener pvl) {
            // Listeners are map keys, so one registered twice is stored once. It then gets each
            // update once, and the first removeClient drops it entirely.
            clients.put(pvl, PRESENT);
        }

        /**
         * Remove client from parameter@selector clients list
         * 
         * @param pvl
         *            Client listener that will be remove from clinets list
         * @return true if after removing this client, there is no more alive
         *         clients for this pair.
         */
        public final boolean removeClient(ParameterValueListener pvl) {
            // Removing an unregistered listener leaves the set as it was. The result then depends
            // only on whether other clients remain.
            clients.remove(pvl);
            if (clients.isEmpty()) {
                stopSubscription();
                return true;
            }
            return false;
        }

        /**
         * Called by the filter after creation to actually start subscription
         * 
         * @throws ParameterException
         *             when there is any problem with subscribing to the
         *             parameter
         */
        protected abstract void startSubscription() throws ParameterException;

        /**
         * Called by this classes removeClient, when number of client for this
         * pair fall to zero. If method will finish without exception, the
         * SubscriptionFilter removes this instance.
         */
        protected abstract void stopSubscription();

        /**
         * Specialized method to send last known AcquiredParameterValue to
         * client listener. You should implement this method to immediatelly
         * forward specialized last know acquired parameter value or exception
         * to provided client listener
         * 
         * @param pvl
         *            Client listener that will receive last know
         *            AcquiredParameterValue or exception
         */
        public abstract void sendImmediateUpdateToClient(ParameterValueListener pvl);

        @Override
        public String toString() {
            // Gives the same key under which the filter stores this instance.
            return createSubscriptionKey(parameter.getName(), selector);
        }

        /**
         * Implement valueReceived method. This class will store received value
         * in lastValue field an forward received AcuqierParemeterValue and
         * paramter name to all clients.
         * 
         * @param parameterName
         *            parameter name
         * @param val
         *            received AcuqiredParameterValue
         */
        public final void valueReceived(String parameterName, AcquiredParameterValue val) {
            // lastValue is overwritten before forwarding, so it holds whichever value or exception
            // arrived last.
            lastValue = val;
            // Iterating the concurrent key set tolerates clients being added or removed during
            // delivery. A client added meanwhile may or may not get this value. If a client
            // throws, the rest of this pass is skipped and the exception returns to the caller.
            for (ParameterValueListener pvl : clients.keySet()) {
                pvl.valueReceived(parameterName, val);
            }
        }

        /**
         * Implement exceptionOccured method. This class will store received exception
         * in lastValue field an forward parameter name, description and
         * exception to all clients.
         * 
         * @param parameterName
         *            Parameter name
         * @param description
         *            Exception description
         * @param exc
         *            ParameterException
         */
        public final void exceptionOccured(String parameterName, String description, ParameterException exc) {
            lastValue = exc;
            // Same delivery rules as valueReceived. lastValue now holds the exception, replacing
            // any earlier value.
            for (ParameterValueListener pvl : clients.keySet()) {
                pvl.exceptionOccured(parameterName, description, exc);
            }
        }

    }

}
