/*
 * Immutable role: the one-argument constructor uses the undefined lifetime, and the name prefix
 * alone decides whether the role is critical.
 */
package cern.accsoft.security.rba.spi;

import cern.accsoft.security.rba.Role;

/**
 * Default {@link Role}: a name and a lifetime; critical when the name starts with
 * {@link Constants#CRITICAL_ROLE_PREFIX}.
 */
public class RoleImpl implements Role {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int lifetime;

    public RoleImpl(String name) {
        this(name, Constants.UNDEFINED_TOKEN_LIFETIME);
    }

    public RoleImpl(String name, int lifetime) {
        this.name = name;
        this.lifetime = lifetime;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getLifetime() {
        return lifetime;
    }

    @Override
    public boolean isCritical() {
        // A null name gives false here instead of throwing.
        return name != null && name.startsWith(Constants.CRITICAL_ROLE_PREFIX);
    }

    @Override
    public String toString() {
        // For example, a role X with lifetime 30 prints X(30), while with the undefined lifetime
        // it prints only X.
        return lifetime == Constants.UNDEFINED_TOKEN_LIFETIME ? name : name + "(" + lifetime + ")";
    }
}
