/*
 * Immutable application principal holding a name, a critical flag and a timeout given in minutes.
 */
package cern.accsoft.security.rba.spi;

import cern.accsoft.security.rba.AppPrincipal;

/**
 * The application of a token: name, critical flag and application timeout (minutes).
 */
public class AppPrincipalImpl implements AppPrincipal {

    private final String name;
    /**
     * Only toString shows this flag; no getter returns it.
     */
    private final boolean critical;
    private final int timeout;

    public AppPrincipalImpl(String name, boolean critical, int timeout) {
        this.name = name;
        this.critical = critical;
        this.timeout = timeout;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Integer getTimeout() {
        // The int field is autoboxed here, so the result is never null; a principal built with 0
        // reports no timeout.
        return timeout;
    }

    @Override
    public String toString() {
        return "AppPrincipal[name=" + name + ";critical=" + critical + ";timeout=" + timeout + "]";
    }
}
