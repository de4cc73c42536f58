package cern.accsoft.security.rba.login;

import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.spi.Constants;

import java.util.Date;

/**
 * Callback handler with fixed application name, user name and password, for logins without a user interface.
 */
public class DefaultCallbackHandler extends AbstractCallbackHandler {

    private final String applicationName;
    private final String userName;
    private final char[] password;

    public DefaultCallbackHandler(String applicationName, String userName, char[] password) {
        this.applicationName = applicationName;
        this.userName = userName;
        this.password = password == null ? null : password.clone();
    }

    @Override
    protected String getApplicationName() {
        return applicationName;
    }

    @Override
    protected String getUserName() {
        return userName;
    }

    @Override
    protected char[] getUserPassword() {
        return password == null ? null : password.clone();
    }

    /** The server decides the lifetime. */
    @Override
    protected int getTokenLifetime() {
        return Constants.UNDEFINED_TOKEN_LIFETIME;
    }

    @Override
    protected int getSSOLifetime() {
        return Constants.DEFAULT_SSO_LIFETIME;
    }

    /** Keeps the selection RBAC proposes. */
    @Override
    protected Role[] getSelectedRoles(Role[] availableRoles, Role[] selectedRoles, Date sessionStart) {
        return selectedRoles;
    }

    /** Nothing to reset: the values are fixed. */
    @Override
    protected void reset() {
    }
}
