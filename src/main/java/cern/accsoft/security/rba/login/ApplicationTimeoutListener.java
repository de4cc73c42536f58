package cern.accsoft.security.rba.login;

/**
 * Told when the application timeout of the token passed without user activity.
 */
public interface ApplicationTimeoutListener {

    void timeoutOccured();
}
