package cern.accsoft.security.rba;

import java.io.Serializable;

/**
 * A role held by a user in an RBA token.
 */
public interface Role extends Serializable {

    /**
     * @return the role name
     */
    String getName();

    /**
     * @return the lifetime of the role, or {@link cern.accsoft.security.rba.spi.Constants#UNDEFINED_TOKEN_LIFETIME}
     */
    int getLifetime();

    /**
     * @return true for a critical role (name starting with
     *         {@link cern.accsoft.security.rba.spi.Constants#CRITICAL_ROLE_PREFIX})
     */
    boolean isCritical();
}
