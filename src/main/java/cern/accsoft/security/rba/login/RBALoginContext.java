/*
 * Extends the JAAS LoginContext so that, when the configuration enables application timeout, a
 * daemon thread watches AWT key and mouse events and notifies registered listeners once the
 * timeout from the subject's application token passes with no activity. Each constructor registers
 * a default listener that forces a logout and clears the token cache. login() and logout(boolean)
 * both re-run setTimeout(), which replaces any running watcher thread, so the watch restarts
 * whenever the session changes. Adding and removing listeners is synchronized on the listener set,
 * while the thread reference is guarded by timeoutLock.
 */
package cern.accsoft.security.rba.login;

import cern.accsoft.security.rba.RBASubject;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.spi.Configuration;
import cern.accsoft.security.rba.spi.RBASubjectImpl;
import cern.accsoft.security.rba.spi.login.TokenCache;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RBAC {@link LoginContext} that can log out automatically when the
 * application timeout passes without any user activity.
 * 
 */
public class RBALoginContext extends LoginContext {

    private static final Log LOGGER = LogFactory.getLog(RBALoginContext.class);

    @Deprecated
    public static final String DEFAULT_NAME = "client";
    @Deprecated
    public static final String PERMANENT_NAME = "permanent";
    @Deprecated
    public static final String EXPLICIT_NAME = "ccc";

    private final String contextName;
    private final RBASubject rbaSubject;
    /**
     * Serializes replacing and cancelling timeoutThread; setTimeout(int) holds it across
     * stop-then-start, so only the last started thread stays referenced and enabled.
     */
    private final Object timeoutLock = new Object();
    /**
     * Current watcher, or null when no timeout is armed.
     */
    private TimeoutThread timeoutThread;
    /**
     * Insertion-ordered set, so listeners fire in registration order and a listener added twice is
     * kept once; the constructor's forced-logout listener comes first.
     */
    private final Set<ApplicationTimeoutListener> listeners = new LinkedHashSet<ApplicationTimeoutListener>();

    public RBALoginContext(CallbackHandler callbackHandler) throws LoginException {
        this(LoginPolicy.DEFAULT, callbackHandler);
    }

    @Deprecated
    public RBALoginContext(String name, CallbackHandler callbackHandler) throws LoginException {
        this(name, new RBASubjectImpl(), callbackHandler);
    }

    public RBALoginContext(LoginPolicy policy, CallbackHandler callbackHandler) throws LoginException {
        this(policy, new RBASubjectImpl(), callbackHandler);
    }

    @Deprecated
    public RBALoginContext(Subject subject, CallbackHandler callbackHandler) throws LoginException {
        this(new RBASubjectImpl(subject), callbackHandler);
    }

    public RBALoginContext(RBASubject subject, CallbackHandler callbackHandler) throws LoginException {
        this(LoginPolicy.DEFAULT, subject, callbackHandler);
    }

    @Deprecated
    public RBALoginContext(String name, Subject subject, CallbackHandler callbackHandler) throws LoginException {
        this(name, new RBASubjectImpl(subject), callbackHandler);
    }

    @Deprecated
    public RBALoginContext(String name, RBASubject subject, CallbackHandler callbackHandler) throws LoginException {
        // prepareContextName is evaluated again on the next line because super(...) must be the
        // first statement, leaving no way to compute it once beforehand.
        super(Configuration.getInstance().prepareContextName(name), subject.getSubject(), callbackHandler);
        this.contextName = Configuration.getInstance().prepareContextName(name);
        this.rbaSubject = subject;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("rbac.setup = '" + Configuration.getInstance().getRuntimeSetup() + "'");
        }
        // Default listener: on timeout it logs out with clearCache true, and a LoginException is
        // swallowed so it never reaches the error log in fireApplicationTimeoutListeners.
        addApplicationTimeoutListener(new ApplicationTimeoutListener() {
            public void timeoutOccured() {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn("RBAC: Forced logout due to application timeout");
                }
                try {
                    logout(true);
                } catch (LoginException ex) {
                    // ignore if failed
                }
            }
        });
    }

    public RBALoginContext(LoginPolicy policy, RBASubject subject, CallbackHandler callbackHandler) throws LoginException {
        // Same setup as the deprecated name-based constructor, with the context name taken from
        // policy.name().
        super(Configuration.getInstance().prepareContextName(policy.name()), subject.getSubject(), callbackHandler);
        this.contextName = Configuration.getInstance().prepareContextName(policy.name());
        this.rbaSubject = subject;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("rbac.setup = '" + Configuration.getInstance().getRuntimeSetup() + "'");
        }
        addApplicationTimeoutListener(new ApplicationTimeoutListener() {
            public void timeoutOccured() {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn("RBAC: Forced logout due to application timeout");
                }
                try {
                    logout(true);
                } catch (LoginException ex) {
                    // ignore if failed
                }
            }
        });
    }

    @Override
    public void login() throws LoginException {
        // The timeout is armed only after super.login() returns; a failed login throws before
        // setTimeout() and leaves any earlier watcher as it was.
        super.login();
        setTimeout();
    }

    public void logout(boolean clearCache) throws LoginException {
        if (clearCache) {
            TokenCache.clear();
        }
        // The token is read before super.logout() so that the ending session's token is the one
        // whose expiration listeners are removed, whatever logout does to the subject.
        RBAToken oldToken = getRBASubject().getAppToken();
        super.logout();
        if (oldToken != null) {
            oldToken.removeExpirationListeners();
        }
        // Re-evaluates the timeout for whatever app token the subject now holds; with none,
        // setTimeout(-1) just stops the watcher.
        setTimeout();
    }

    @Override
    public void logout() throws LoginException {
        // A plain logout keeps the TokenCache; the forced-logout listener passes true instead.
        logout(false);
    }

    public String getContextName() {
        return contextName;
    }

    public RBASubject getRBASubject() {
        return rbaSubject;
    }

    public void addApplicationTimeoutListener(ApplicationTimeoutListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeApplicationTimeoutListener(ApplicationTimeoutListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
        // Once the last listener is gone the watcher is stopped, since a timeout would have nobody
        // to notify.
        if (listeners.isEmpty()) {
            stopTimeoutThread();
        }
    }

    /**
     * This also drops the forced-logout listener added by the constructor; a later login() or
     * logout() can still arm a new watcher, which will find no listener to call.
     */
    public void removeApplicationTimeoutListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
        stopTimeoutThread();
    }

    private void fireApplicationTimeoutListeners() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("RBAC: Application timeout occured");
        }
        // Note: make copy to avoid issues if a listener
        // removes listeners while being notified
        Set<ApplicationTimeoutListener> listeners;
        synchronized (this.listeners) {
            listeners = new LinkedHashSet<ApplicationTimeoutListener>(this.listeners);
        }
        for (ApplicationTimeoutListener listener : listeners) {
            // Each listener runs in its own try, so one throwing listener does not keep the rest
            // from being notified.
            try {
                listener.timeoutOccured();
            } catch (Throwable ex) {
                LOGGER.error("Error in applicaton timeout listener", ex);
            }
        }
    }

    private void setTimeout() {
        // Only set if automatic timeout handling is enabled
        if (!Configuration.getInstance().isAppTimeoutEnabled()) {
            return;
        }
        RBAToken token = rbaSubject.getAppToken();
        if (token == null) {
            setTimeout(-1);
        } else {
            // The application's timeout is in minutes and becomes the TimeoutThread's limit; zero
            // or negative disables the watch.
            setTimeout(token.getApplication().getTimeout().intValue());
        }
    }

    private void setTimeout(int timeoutMinutes) {
        synchronized (timeoutLock) {
            // always stop the old thread
            stopTimeoutThread();
            // Only start the new if timeout is > 0 (0 or negative timeout means no automatic timeout)
            if (timeoutMinutes > 0) {
                timeoutThread = new TimeoutThread(timeoutMinutes);
                timeoutThread.start();
            }
        }
    }

    private void stopTimeoutThread() {
        synchronized (timeoutLock) {
            if (timeoutThread != null) {
                // cancel() only clears the flag; the old thread exits after its current 5-second
                // sleep, not at once.
                timeoutThread.cancel();
            }
            timeoutThread = null;
        }
    }

    /**
     * Polls every 5 seconds: an AWT listener sets updated on key, mouse or mouse-motion events,
     * and the loop turns that flag into a new lastUpdate timestamp.
     */
    private class TimeoutThread extends Thread {

        private final long timeout;
        /**
         * volatile so a cancel() from another thread is seen by the run loop.
         */
        private volatile boolean enabled = true;
        private boolean updated = false;
        /**
         * Starts at construction, so a new watcher grants a full timeout from the moment
         * setTimeout() arms it.
         */
        private long lastUpdate = System.currentTimeMillis();

        private TimeoutThread(int timeoutMinutes) {
            super("RBAApplicationTimeoutThread");
            setDaemon(true);
            // Minutes to milliseconds in long arithmetic: 30 becomes 30 * 60 * 1000 = 1,800,000.
            this.timeout = timeoutMinutes * 60L * 1000L;
        }

        void cancel() {
            this.enabled = false;
        }

        @Override
        public void run() {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("RBAC application timeout thread started");
            }

            java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
            AWTEventListener listener = new AWTEventListener() {
                public void eventDispatched(AWTEvent e) {
                    updated = true;
                }
            };
            // The masks are distinct single bits, so adding them equals OR-ing them: keyboard,
            // mouse button and mouse motion events all count as activity.
            toolkit.addAWTEventListener(listener, java.awt.AWTEvent.KEY_EVENT_MASK + java.awt.AWTEvent.MOUSE_EVENT_MASK + java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);

            // The timeout fires with up to 5 s of lag, on the first poll where more than timeout
            // ms have passed since lastUpdate; with no event and no cancel it fires again on every
            // later poll, since lastUpdate is not reset.
            while (enabled) {
                if (updated) {
                    // Update timestamp on user activity
                    lastUpdate = System.currentTimeMillis();
                    updated = false;
                } else if ((System.currentTimeMillis() - lastUpdate) > timeout) {
                    // If the timeout time has passed without any user updates
                    // we will fire timeout event
                    fireApplicationTimeoutListeners();
                }

                // An interrupt only cuts the sleep short; the loop then re-checks enabled.
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                }
            }

            // The AWT listener is removed only after the loop ends, that is after cancel().
            toolkit.removeAWTEventListener(listener);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("RBAC application timeout thread completed");
            }
        }
    }
}
