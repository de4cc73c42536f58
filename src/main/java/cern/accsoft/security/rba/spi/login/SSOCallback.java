package cern.accsoft.security.rba.spi.login;

import javax.security.auth.callback.Callback;

/**
 * Asks for the lifetime of a single-sign-on token.
 */
public class SSOCallback implements Callback {

    private int lifetime;

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }
}
