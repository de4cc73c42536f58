package cern.accsoft.security.rba;

import java.security.Principal;

/**
 * The location (host) an RBA token was issued for.
 */
public interface LocationPrincipal extends Principal {
}
