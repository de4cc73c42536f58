/*
 * Immutable location principal: only the name is exposed through Principal, while the address and
 * the authentication flag appear only in toString.
 */
package cern.accsoft.security.rba.spi;

import cern.accsoft.security.rba.LocationPrincipal;

import java.net.InetAddress;

/**
 * The location of a token: name, address and whether the location requires authentication.
 */
public class LocationPrincipalImpl implements LocationPrincipal {

    private final String name;
    private final InetAddress address;
    private final boolean authReq;

    public LocationPrincipalImpl(String name, InetAddress address, boolean authReq) {
        this.name = name;
        this.address = address;
        this.authReq = authReq;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "LocationPrincipal[name=" + name + ";address=" + address.getHostAddress() + ";auth-required=" + authReq
                + "]";
    }
}
