package cern.accsoft.security.rba.spi.login;

import javax.security.auth.callback.Callback;

/**
 * Tells the handler to forget what it has gathered, e.g. after a failed login.
 */
public class ResetCallback implements Callback {
}
