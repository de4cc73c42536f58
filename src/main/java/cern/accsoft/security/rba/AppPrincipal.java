package cern.accsoft.security.rba;

import java.security.Principal;

/**
 * The application an RBA token was issued for.
 */
public interface AppPrincipal extends Principal {

    /**
     * @return the application timeout in minutes; 0 or less means none
     */
    Integer getTimeout();
}
