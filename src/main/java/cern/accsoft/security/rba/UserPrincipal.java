package cern.accsoft.security.rba;

import java.security.Principal;

/**
 * The user an RBA token was issued to, with the roles the token grants.
 */
public interface UserPrincipal extends Principal {

    /**
     * @return the roles of the user in the token
     */
    Role[] getRoles();
}
