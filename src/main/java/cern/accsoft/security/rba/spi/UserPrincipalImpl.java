/*
 * Pairs a user name with the roles of a token. The constructor keeps the given array without
 * copying it.
 */
package cern.accsoft.security.rba.spi;

import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.UserPrincipal;

import java.util.Arrays;

/**
 * The user of a token with the roles the token grants.
 */
public class UserPrincipalImpl implements UserPrincipal {

    private final String name;
    private final Role[] roles;

    public UserPrincipalImpl(String name, Role[] roles) {
        this.name = name;
        this.roles = roles;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Role[] getRoles() {
        // The clone is shallow: callers get a new array but share the Role objects. Null roles
        // throw NullPointerException.
        return roles.clone();
    }

    @Override
    public String toString() {
        // Each role prints through its own toString, for example [A, B(30)].
        return "UserPrincipal[name=" + name + ";roles=" + Arrays.toString(roles) + "]";
    }
}
