package cern.rba.util.relogin;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.login.DefaultCallbackHandler;
import cern.accsoft.security.rba.login.LoginPolicy;
import cern.accsoft.security.rba.login.RBALoginContext;
import cern.rba.util.holder.ClientTierSubjectHolder;
import cern.rba.util.lookup.RbaTokenLookup;

import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>RbaLoginService</code> is an advanced RBA login service implementation which privides optional the automatic
 * refresh of RBA tokens such that no client application needs to care about user token renewal. It also allows to
 * change logged in users at any time and allows to perform logins manually as well. Authentication of users at proxy
 * level can be setup through the {@link CallbackHandler} implementation that needs to be provided to this service.
 * <p>
 * The simplest way to use this service is by setting all mandatory service values and configuration before the service
 * is started through {@link #start()} or {@link #startAndLogin()} method and by then starting the service. In order to
 * authenticate users explicitly one can use {@link #loginNewUser()} or {@link #reloginUser()} methods.
 *
 *        Please note that {@link #reloginUser()} may fail if the currently logged in user cannot be refreshed.
 *
 */
public class RbaLoginService implements Runnable {

    private static final Log LOGGER = LogFactory.getLog(RbaLoginService.class);

    /**
     * The first token check runs this many seconds after start(), and then every refreshRateSec.
     */
    private static final int DELAY_BEFORE_START_SEC = 10;
    private static final int DEFAULT_REFRESH_RATE_SEC = 30;

    private CallbackHandler callbackHandler;

    private boolean autoRefresh = false;
    /**
     * Refresh period in seconds. run() also requires the token to stay valid for twice this value,
     * so 30 means at least 60 more seconds.
     */
    private int refreshRateSec = DEFAULT_REFRESH_RATE_SEC;

    private RBALoginContext rbaLoginContext = null;

    // Only needed if the callbackHandler is not configured
    private String applicationName = null;
    private String userName = null;
    private char[] userPassword = null;
    private LoginPolicy loginPolicy = null;
    private String rbaContextName = "client";

    private ScheduledThreadPoolExecutor executor = null;
    private ScheduledFuture<?> refreshTaskFuture = null;
    /**
     * Lock used to run start() and stop() methods exclusively. Otherwise it might happen that multiple start() methods
     * result in a multiple running refresh tasks or that stop() method cancels the wrongly referenced refresh task. The
     * lock does not help to prevent multiple stop(). In this case only one stop terminates the thread and clears
     * refreshTaskFuture; the second stop simply does nothing!
     */
    private final Object refreshTaskFutureLock = new Object();

    public RbaLoginService() {
        // nothing to initialise
    }

    public RbaLoginService(CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        Assert.hasText(applicationName, "Application name is null/empty");
        this.applicationName = applicationName;
    }

    public String getUser() {
        return userName;
    }

    public void setUser(String userName) {
        Assert.hasText(userName, "User name is null/empty");
        this.userName = userName;
    }

    public String getPassword() {
        // Returns a new String on each call, or null if no password was ever set.
        return userPassword == null ? null : new String(userPassword);
    }

    public void setPassword(String password) {
        Assert.hasText(password, "Password is null/empty");
        // Stored as given. hasText rejects blank input, so the stored password is never empty.
        this.userPassword = password.toCharArray();
    }

    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(CallbackHandler callbackHandler) {
        Assert.notNull(callbackHandler, "CallbackHandler is null");
        this.callbackHandler = callbackHandler;
    }

    public LoginPolicy getLoginPolicy() {
        return loginPolicy;
    }

    public void setLoginPolicy(LoginPolicy loginPolicy) {
        Assert.notNull(loginPolicy, "LoginPolicy is null");
        this.loginPolicy = loginPolicy;
    }

    @Deprecated
    public String getRbaContextName() {
        return rbaContextName;
    }

    @Deprecated
    public void setRbaContextName(String rbaContextName) {
        Assert.hasText(rbaContextName, "RBA context name is null/empty");
        this.rbaContextName = rbaContextName;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Only read when start() schedules a new task, so an already running task keeps its old
     * period. A value of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
     */
    public void setRefreshRateSec(int refreshRateSec) {
        this.refreshRateSec = refreshRateSec;
    }

    /**
     * Starts this login service. If auto refresh is set, the automatic login refresh will be enabled. Please, note that
     * authentication must be performed after the service has been started by using {@link #reloginUser()} or
     * {@link #loginNewUser()} or {@link #run()} method.
     */
    public void start() {
        // log warn in case already running with token
        logExistingToken();

        // The default handler captures the credentials set at this moment. Once built it is kept,
        // so later setUser/setPassword/setApplicationName calls have no effect on login unless
        // setCallbackHandler is called.
        if (callbackHandler == null) {
            callbackHandler = new DefaultCallbackHandler(applicationName, userName, userPassword);
        }

        synchronized (refreshTaskFutureLock) {
            // The null check stops repeated start() calls from scheduling a second task. With
            // autoRefresh false nothing is scheduled and logins are only manual.
            if (autoRefresh && (refreshTaskFuture == null)) {
                // Created on demand; stop() shuts this thread down, so a later start() creates a
                // new one.
                if (executor == null) {
                    executor = new ScheduledThreadPoolExecutor(1);
                }
                // The executor calls run() on this instance. Because run() is synchronized, checks
                // never overlap a manual login or logout.
                refreshTaskFuture = executor.scheduleAtFixedRate(this, DELAY_BEFORE_START_SEC, refreshRateSec,
                        TimeUnit.SECONDS);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Next token check in " + refreshRateSec + " sec.");
                }
            }
        }
    }

    /**
     * Stops this login service. Automatic login refresh will be disabled.
     */
    public void stop() {
        synchronized (refreshTaskFutureLock) {
            if (refreshTaskFuture != null) {
                // cancel(false) lets a check already in progress finish. Clearing the field lets a
                // later start() schedule again.
                refreshTaskFuture.cancel(false);
                refreshTaskFuture = null;
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
            }
        }
    }

    /**
     * Calls {@link #start()} and {@link #reloginUser()} methods.
     *
     */
    public void startAndLogin() throws LoginException {
        start();
        // Logs in outside the task lock. If this throws, the refresh task started above stays
        // scheduled.
        reloginUser();
    }

    /**
     * Checks if the actual user token is still valid and performs relogin if required. Forces renewal of the token if
     * it is not valid within the next 2*refreshRateSec.
     */
    @Override
    public synchronized void run() {
        RBAToken rbaToken = RbaTokenLookup.findClientTierRbaToken();

        if (LOGGER.isDebugEnabled()) {
            if (rbaToken != null) {
                LOGGER.debug("RBA token found as [" + rbaToken.getUser().getName() + "] valid until: "
                        + rbaToken.getEndTime());
                LOGGER.debug("RBA token details [" + rbaToken + "]");
            } else {
                LOGGER.debug("No client RBA token found");
            }
        }

        // With no client token nothing is attempted, so automatic refresh only renews an existing
        // login and never performs the first one.
        if (rbaToken == null) {
            // we do nothing
            return;
        }

        boolean isValid = false;
        // currently valid duration of the token must be at least 2*refreshRateSec
        // if our token is not valid within this next 2*refreshRateSec then we will try refresh it below
        int validityPeriod = refreshRateSec * 2;
        isValid = rbaToken.isValid(validityPeriod);

        if (isValid) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Token valid within " + validityPeriod + " secs");
            }

        } else {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Token invalid within " + validityPeriod + " secs. Relogging user...");
            }

            // Every exception is caught because a task scheduled at a fixed rate is silently
            // stopped after its first uncaught exception.
            try {
                reloginUser();
            } catch (LoginException le) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("Failed to automatically refresh RBA token: " + le.getMessage(), le);
                }
            } catch (Exception ex) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("Failed to automatically refresh RBA token: unexpected exception" + ex.getMessage(),
                            ex);
                }
            }
        }
    }

    /**
     * Logs out the previous user and logs in again, e.g. with another user.
     */
    public synchronized void loginNewUser() throws LoginException {
        // clean up any previous user before relogin with new login context
        logout();
        // If this login fails, the client holder stays empty, because logout() already cleared it.
        login();
    }

    /**
     * Logs in again without logging out first, so the current subject stays until the new login succeeds.
     */
    public synchronized void reloginUser() throws LoginException {
        // no logout here: the current subject is kept until the new login succeeds
        login();
    }

    /**
     * Perform a logout and clear the internal context and the client subject. The logout operation only log out the
     * application user, it does not perform a logout from the real identity used to contact the RBA authentication
     * backend. If an error occurs we cannot guarantee a proper clean up.
     */
    public synchronized void logout() {
        if (rbaLoginContext != null) {
            try {
                rbaLoginContext.logout();
            } catch (LoginException le) {
                // logout should not fail...
                LOGGER.warn("should not be thrown", le);
            }
        }
        // drop the context even if the logout failed
        rbaLoginContext = null;
        // clear up the subject if still there
        ClientTierSubjectHolder.setRBASubject(null);
    }

    /**
     * Performs a login using a new login context.
     *
     * @throws LoginException
     *             in case something goes wrong during login
     */
    private void login() throws LoginException {
        if (loginPolicy == null) {
            // A configured LoginPolicy takes precedence; rbaContextName is used only when no
            // policy is set.
            rbaLoginContext = new RBALoginContext(rbaContextName, callbackHandler);
        } else {
            rbaLoginContext = new RBALoginContext(loginPolicy, callbackHandler);
        }
        rbaLoginContext.login();
        // Published only after login() returns. If login throws, the holder keeps the previous
        // subject.
        ClientTierSubjectHolder.setRBASubject(rbaLoginContext.getRBASubject());

        if (LOGGER.isDebugEnabled()) {
            RBAToken token = rbaLoginContext.getRBASubject().getAppToken();
            if (token != null) {
                LOGGER.debug("RBA token successfully acquired as [" + token.getUser().getName() + "] valid until: "
                        + token.getEndTime());
                LOGGER.debug("User roles: " + Arrays.toString(token.getUser().getRoles()));
            } else if (LOGGER.isErrorEnabled()) {
                // if this happens then it's a sign of an authN problem no token has been acquired but logins works fine
                LOGGER.error("Token not found!?");
            }
        }
    }

    /**
     * Warns in case there is client token available, which might happen in case {@link RbaLoginService} was restarted.
     */
    private void logExistingToken() {
        // Only logs; an existing token is neither reused nor cleared by start().
        RBAToken token = RbaTokenLookup.findClientTierRbaToken();

        if (token != null) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Found existing client token while starting RbaLoginService: " + token);
            }
        }
    }
}
