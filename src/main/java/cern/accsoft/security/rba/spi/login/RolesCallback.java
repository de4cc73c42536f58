/*
 * Carries the role choice between RBALoginModule and the callback handler: login passes the first
 * token's roles as both available and selected, and the token's auth time as session start.
 */
package cern.accsoft.security.rba.spi.login;

import cern.accsoft.security.rba.Role;

import java.util.Date;

import javax.security.auth.callback.Callback;

/**
 * Lets the user pick the roles of the token among the available ones.
 */
public class RolesCallback implements Callback {

    private final Role[] availableRoles;
    private Role[] selectedRoles;
    private final Date sessionStart;

    public RolesCallback(Role[] availableRoles, Role[] selectedRoles, Date sessionStart) {
        this.availableRoles = availableRoles;
        this.selectedRoles = selectedRoles;
        this.sessionStart = sessionStart;
    }

    public Role[] getAvailableRoles() {
        return availableRoles;
    }

    public Role[] getSelectedRoles() {
        return selectedRoles;
    }

    /**
     * An array equal to the available one keeps the first token; any other choice makes login
     * request a token for these roles.
     */
    public void setSelectedRoles(Role[] selectedRoles) {
        this.selectedRoles = selectedRoles;
    }

    public Date getSessionStart() {
        return sessionStart;
    }
}
