package cern.accsoft.security.rba;

/**
 * Told when the token it is registered with has expired.
 */
public interface TokenExpirationListener {

    void tokenExpired();
}
