package cern.accsoft.security.rba;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.spi.RoleImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple collection of utility methods for matching roles, extracting roles' names,
 * verifying roles (received or requested), etc. All methods are static.
 * 
 */
public abstract class RoleUtils {

    /**
     * Default private constructor to prevent instantiation of this class.
     */
    private RoleUtils() {
    }

    /**
     * <p>
     * Examines whether the given RBAToken in parameter1 contains all given roles in parameter2 (given as strings).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param token
     *            the input token that will be checked for the requested roles
     * @param requestedRoleNames
     *            the array of requested role names
     * @return true if the user's token contains all requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If the token is null.
     */
    public static boolean hasAllRequestedRoles(RBAToken token, String... requestedRoleNames) {
        // Both String overloads turn the names into fresh roles through createRoles, so on these
        // paths a match depends on role names only.
        Assert.notNull(token, "RBA token is null");
        Assert.notNull(requestedRoleNames, "Requested role names array is null");
        // The assertion above means createRoles never takes its null branch here. An empty name
        // array gives no requested roles, and that is answered with true.
        Role[] requestedRoles = createRoles(requestedRoleNames);
        return hasAllRequestedRoles(token, requestedRoles);
    }

    /**
     * <p>
     * Examines whether the given RBAToken contains any of the provided roles (given as string).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param token
     *            the input token that will be checked for the requested roles
     * @param requestedRoleNames
     *            the array of requested role names
     * @return true if any of the received roles is contained in the requested array, otherwise false.
     * @throws IllegalArgumentException
     *             If the token is null.
     */
    public static boolean hasAnyRequestedRole(RBAToken token, String... requestedRoleNames) {
        Assert.notNull(token, "RBA token is null");
        Assert.notNull(requestedRoleNames, "Requested roles names array is null");
        Role[] requestedRoles = createRoles(requestedRoleNames);
        return hasAnyRequestedRole(token, requestedRoles);
    }

    /**
     * <p>
     * Examines whether the given RBAToken contains all the requested roles (given as an array of {@link Role}).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param token
     *            the input token that will be checked for the requested roles
     * @param requestedRoles
     *            the array of requested roles
     * @return true if the user's token contains all requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If the token is null.
     */
    public static boolean hasAllRequestedRoles(RBAToken token, Role... requestedRoles) {
        Assert.notNull(token, "RBA token is null");
        Assert.notNull(requestedRoles, "Requested roles array is null");
        List<Role> requestedRolesList = Arrays.asList(requestedRoles);
        return hasAllRequestedRoles(token, requestedRolesList);
    }

    /**
     * <p>
     * Examines whether the given RBAToken contains any of the requested roles (given as an array of {@link Role}).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param token
     *            the input token that will be checked for the requested roles
     * @param requestedRoles
     *            the array of requested roles
     * @return true if the user's token contains any of the requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If the token or the list of requested role is null.
     */
    public static boolean hasAnyRequestedRole(RBAToken token, Role... requestedRoles) {
        Assert.notNull(token, "RBA token is null");
        Assert.notNull(requestedRoles, "Requested roles array is null");
        List<Role> requestedRolesList = Arrays.asList(requestedRoles);
        return hasAnyRequestedRole(token, requestedRolesList);
    }

    /**
     * <p>
     * Examines whether the given RBAToken contains all the requested roles (given as a collection of {@link Role}).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param token
     *            the input token that will be checked for the requested roles
     * @param requestedRoles
     *            the array of requested roles
     * @return true if the user's token contains all requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If the token is null.
     */
    public static boolean hasAllRequestedRoles(RBAToken token, Collection<Role> requestedRoles) {
        Assert.notNull(token, "RBA token is null");
        Assert.notNull(requestedRoles, "Requested roles collection is null");
        // Only the user's roles take part in the check. Arrays.asList wraps the returned array as
        // a fixed-size view, and the comparison only reads it.
        Collection<Role> inputRoles = Arrays.asList(token.getUser().getRoles());
        return hasAllRequestedRoles(inputRoles, requestedRoles);
    }

    /**
     * <p>Examines whether the given RBAToken contains any of the requested roles (given as a collection of {@link Role}).</p>
     * <p>If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.</p>
     *
     * @param token the input token that will be checked for the requested roles
     * @param requestedRoles the array of requested roles
     * @return true if the user's token contains any of the requested roles, otherwise false.
     * @throws IllegalArgumentException If the token is null.
     */
    public static boolean hasAnyRequestedRole(RBAToken token, Collection<Role> requestedRoles) {
        Assert.notNull(token, "RBA token is null");
        Assert.notNull(requestedRoles, "Requested roles collection is null");
        Collection<Role> inputRoles = Arrays.asList(token.getUser().getRoles());
        return hasAnyRequestedRole(inputRoles, requestedRoles);
    }

    /**
     * <p>
     * Examines whether the given list of roles contains all requested roles (given as an array of {@link Role}).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param inputRoles
     *            the list of roles which will be checked for the requested roles
     * @param requestedRoles
     *            the array of requested role names
     * @return true if the user's token contains all requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If any of the given parameter is null.
     * @throws NullPointerException
     *             If any of the given roles is null.
     */
    public static boolean hasAllRequestedRoles(Collection<Role> inputRoles, Role... requestedRoles) {
        Assert.notNull(inputRoles, "Input roles collection is null");
        Assert.notNull(requestedRoles, "Requested roles array is null");
        Collection<Role> requestedRolesColl = Arrays.asList(requestedRoles);
        return hasAllRequestedRoles(inputRoles, requestedRolesColl);
    }

    /**
     * <p>
     * Examines whether the given list of roles contains any of the requested roles (given as an array of {@link Role}).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param inputRoles
     *            the list of roles which will be checked for the requested roles
     * @param requestedRoles
     *            the array of requested role names
     * @return true if the user's token contains any of the requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If any of the given parameter is null.
     * @throws NullPointerException
     *             If any of the given roles is null.
     */
    public static boolean hasAnyRequestedRole(Collection<Role> inputRoles, Role... requestedRoles) {
        Assert.notNull(inputRoles, "Input roles collection is null");
        Assert.notNull(requestedRoles, "Requested roles collection is null");
        Collection<Role> requestedRolesColl = Arrays.asList(requestedRoles);
        return hasAnyRequestedRole(inputRoles, requestedRolesColl);
    }

    /**
     * <p>
     * Examines whether the given list of roles contains all the requested roles (given as a collection of {@link Role}).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param inputRoles
     *            the list of roles which will be checked for the requested roles
     * @param requestedRoles
     *            the array of requested roles
     * @return true if the user's token contains all requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If any of the given parameter is null.
     * @throws NullPointerException
     *             If any of the given roles is null.
     */
    public static boolean hasAllRequestedRoles(Collection<Role> inputRoles, Collection<Role> requestedRoles) {
        Assert.notNull(inputRoles, "Input roles collection is null");
        Assert.notNull(requestedRoles, "Requested roles collection is null");
        // Past these assertions both arguments are non-null, so only the empty-collection checks
        // in the Impl method can decide early.
        return hasAllRequestedRolesImpl(inputRoles, requestedRoles);
    }

    /**
     * <p>
     * Examines whether the given list of roles contains any of the requested roles (given as a collection of {@link Role}).
     * </p>
     * <p>
     * If the list of the requested roles is empty the method returns true. If the list of requested roles
     * is not empty but the user has no roles at all then false is returned.
     * </p>
     * 
     * @param inputRoles
     *            the list of roles which will be checked for the requested roles
     * @param requestedRoles
     *            the array of requested roles
     * @return true if the user's token contains any of the requested roles, otherwise false.
     * @throws IllegalArgumentException
     *             If any of the given parameter is null.
     * @throws NullPointerException
     *             If any of the given roles is null.
     */
    public static boolean hasAnyRequestedRole(Collection<Role> inputRoles, Collection<Role> requestedRoles) {
        Assert.notNull(inputRoles, "Input roles collection is null");
        Assert.notNull(requestedRoles, "Requested roles collection is null");
        return hasAnyRequestedRoleImpl(inputRoles, requestedRoles);
    }

    /**
     * <p>
     * Creates a new {@link Role} object with the given name and all other fields initialized
     * with default values.
     * </p>
     * <p>
     * <b>Note:</b> This method is the preferred way to create a new {@link Role} object instead of
     * instantiating the concrete implementation directly (Design for Extension Principle).
     * </p>
     * 
     * @param roleName
     *            the name of the new Role object
     * @return a newly created {@link Role} object with the given name
     */
    public static Role createRole(String roleName) {
        // Callers only see the Role interface, so the concrete type can change here without
        // touching them.
        return new RoleImpl(roleName);
    }

    /**
     * <p>
     * Creates an array of new {@link Role} objects using the given names (argument to this method).
     * Each role will have its respective name and all other fiels initialized with default values.
     * </p>
     * 
     * @param roleNames
     *            the role names.
     * @return an array of newly created role objects
     */
    public static Role[] createRoles(String... roleNames) {
        // A null array gives an empty array, not an exception. Each name, null or duplicate
        // included, is passed to createRole unchanged, so the result always has roleNames.length
        // entries in the same order.
        if (roleNames == null) {
            return new Role[0];
        }
        Role[] newRoles = new Role[roleNames.length];
        for (int i = 0; i < newRoles.length; i++) {
            newRoles[i] = createRole(roleNames[i]);
        }
        return newRoles;
    }

    /**
     * <p>
     * Creates a list of new {@link Role} objects using the given names (argument to this method).
     * Each role will have its respective name and all other fields initialized with default values.
     * </p>
     * 
     * @param roleNames the collection of the role names.
     * @return a list of newly created role objects
     */
    public static List<Role> createRoles(Collection<String> roleNames) {
        // A null collection gives an empty list. Otherwise one role is created per name, in the
        // collection's iteration order, with duplicates kept.
        if (roleNames == null) {
            return new ArrayList<Role>(0);
        }
        List<Role> newRoles = new ArrayList<Role>(roleNames.size());
        for (String roleName : roleNames) {
            newRoles.add(createRole(roleName));
        }
        return newRoles;
    }


    /**
     * <p>
     * Returns the list of the names of the given roles.
     * </p>
     * <p>
     * <b>Note:</b> If the given list of roles is null then the returned method returns an empty array.
     * </p>
     *
     * @param roles
     *            the array of roles
     * @return a collection of names extracted from the given roles
     */
    public static String[] getRoleNames(Role[] roles) {
        // Null gives an empty array. A null element inside the array is not filtered out and fails
        // when getName is called on it.
        if (roles == null) {
            return new String[0];
        }
        // Names keep the position of their roles, so names[i] belongs to roles[i].
        List<String> roleNames = getRoleNames(Arrays.asList(roles));
        return roleNames.toArray(new String[roleNames.size()]);
    }

    /**
     * <p>
     * Returns the list of the names of the given roles.
     * </p>
     * <p>
     * <b>Note:</b> If the given list of roles is null then the returned method returns an empty list/collection.
     * </p>
     *
     * @param roles
     *            the collection of roles
     * @return a collection of names extracted from the given roles
     */
    public static List<String> getRoleNames(Collection<Role> roles) {
        if (roles == null) {
            return new ArrayList<String>(0);
        }
        // Duplicate names are kept and order is preserved. The name-based matching in the Impl
        // methods relies on this list.
        List<String> roleNames = new ArrayList<String>(roles.size());
        for (Role role : roles) {
            roleNames.add(role.getName());
        }
        return roleNames;
    }

    /**
     * <p>
     * Returns a list with the lifetimes of the given roles.
     * </p>
     * <p>
     * <b>Note:</b> If the given list of roles is null then an empty array is returned.
     * </p>
     *
     * @param roles
     *            the array of roles
     * @return an array with all lifetimes of the given roles.
     */
    public static int[] getRoleLifetimes(Role[] roles) {
        if (roles == null) {
            return new int[0];
        }
        // result[i] is the lifetime of roles[i]. A null element throws NullPointerException.
        int[] result = new int[roles.length];
        for (int i = 0; i < roles.length; i++) {
            result[i] = roles[i].getLifetime();
        }
        return result;
    }

    /**
     * <p>
     * Returns a map with the lifetimes of the given roles.
     * </p>
     * <p>
     * <b>Note:</b> If the given list of roles is null then an empty map is returned.
     * </p>
     *
     * @param roles
     *            the collection of roles
     * @return a map with all lifetimes of the given roles.
     */
    public static Map<String, Integer> getRoleLifetimes(Collection<Role> roles) {
        if (roles == null) {
            return new LinkedHashMap<String, Integer>(0);
        }
        // LinkedHashMap keeps the roles' order. Roles with the same name collapse into one entry
        // and the later lifetime wins: [A:10, A:20] gives {A=20}, so the map can be smaller than
        // the collection.
        Map<String, Integer> roleLifetimes = new LinkedHashMap<String, Integer>();
        for (Role role : roles) {
            roleLifetimes.put(role.getName(), role.getLifetime());
        }
        return roleLifetimes;
    }

    /**
     * <p>
     * Returns the role to use for Signature from the given array of roles.
     * </p>
     * <p>
     * If the given array of roles has only one role then that role will be used for signature. If has more than
     * one role, then the one with the 'critical' flag will be used. If more than one role has the critical flag, then an
     * exception will be thrown.
     * </p>
     * 
     * @param roles
     *            the array of roles
     * @return the role to use for signature
     * @throws IllegalArgumentException
     *             if more than one role has the critical flag set.
     * @throws IllegalArgumentException
     *             if the given array of roles is null or empty.
     */
    public static Role getSignatureRole(Role[] roles) {
        // The assertion turns a null array into IllegalArgumentException before Arrays.asList sees
        // it, matching the documented contract.
        Assert.notNull(roles, "Roles array is null");
        return getSignatureRole(Arrays.asList(roles));
    }


    /**
     * <p>
     * Returns the role to use for Signature from the given collection of roles.
     * </p>
     * <p>
     * If the given collection of roles has only one role then that role will be used for signature. If has more than 
     * one role, then the one with the 'critical' flag will be used. If more than one role has the critical flag, then an
     * exception will be thrown.
     * </p>
     *
     * @param roles
     *            the collection of roles
     * @return the role to use for signature
     * @throws IllegalArgumentException
     *             if more than one role has the critical flag set.
     * @throws IllegalArgumentException
     *             if the given collection of roles is null or empty.
     * @throws IllegalArgumentException
     *             if more than 1 ordinary role are present in the given collection of roles AND no critical role is present.
     *             This criteria is used to ensure that any sign role can be selected from the given collection of roles.
     */
    public static Role getSignatureRole(Collection<Role> roles) {
        verifySignatureRoles(roles);
        // A single role is returned whether or not it is critical.
        if (roles.size() == 1) {
            return roles.iterator().next();
        }
        // Past verifySignatureRoles, a collection of more than one role holds exactly one critical
        // role. This loop returns it and skips the ordinary roles.
        for (Role role : roles) {
            if (role.isCritical()) {
                return role;
            }
        }

        // should not reach here ever
        throw new IllegalArgumentException("Could not retrieve the signature role from the given roles (ambiguity, "
                + "which role to use for signing): " + Arrays.toString(getRoleNames(roles).toArray()));
    }

    /**
     * <p>
     * Verify that there is only one critical role in the given array of roles. If there is more than 1 then an
     * exception is thrown. In the case of verifying roles that must be used for signing operation use the method
     * {@link RoleUtils#verifySignatureRoles(Role[])} instead.
     * </p>
     *
     * @param roles the array of roles
     * @throws IllegalArgumentException if more than 1 critical role was detected in the given array of roles
     */
    public static void verifyCriticalRoles(Role[] roles) {
        // Null is accepted silently here, unlike verifySignatureRoles, which rejects null and
        // empty input. Zero critical roles also pass.
        if (roles == null) {
            return;
        }
        verifyCriticalRoles(Arrays.asList(roles));
    }

    /**
     * <p>
     * Verify that there is only one critical role in the given collection of roles. If there is more than 1 then an
     * exception is thrown. In the case of verifying roles that must be used for signing operation use the method
     * {@link RoleUtils#verifySignatureRoles(Collection)} instead.
     * </p>
     *
     * @param roles the collection of roles
     * @throws IllegalArgumentException if more than 1 critical role was detected in the given collection of roles
     */
    public static void verifyCriticalRoles(Collection<Role> roles) {
        if (roles == null) {
            return;
        }
        // Throws as soon as the second critical role is seen, so the remaining roles are not
        // inspected. The message lists every role name. For example, [A(critical), B, C(critical)]
        // throws at C.
        int criticalRolesCount = 0;
        for (Role role : roles) {
            if (role.isCritical()) {
                criticalRolesCount++;
                if (criticalRolesCount > 1) {
                    throw new IllegalArgumentException("Roles collection contains more than 1 critical role: " + Arrays
                                    .toString(getRoleNames(roles).toArray()));
                }
            }
        }
    }


    /**
     * <p>
     * Verifies that the given roles (array of roles) are correct for signing. There could be the cases
     * of:
     * </p>
     * <ul>
     * <li>No single critical role (just more than 1 ordinary roles) - not valid for signing</li>
     * <li>More than 1 critical roles - not valid for signing</li>
     * <li>Only one role (critical or ordinary) - valid for signing</li>
     * <li>1 critical plus n (n is optional) ordinary roles - valid for signing</li>
     * </ul>
     *
     * @param roles the array of roles
     * @throws IllegalArgumentException if more than 1 critical role was detected in the given array of roles or
     * if only ordinary roles are present but they are more than 1 and no critical role was given.
     *
     */
    public static void verifySignatureRoles(Role[] roles) {
        // The assertion turns null into IllegalArgumentException before Arrays.asList is reached.
        Assert.notNull(roles, "Roles array is null");
        verifySignatureRoles(Arrays.asList(roles));
    }


    /**
     * <p>
     * Verifies that the given roles collection are correct for signing. There could be the cases
     * of:
     * </p>
     * <ul>
     * <li>No single critical role (just more than 1 ordinary roles) - not valid for signing</li>
     * <li>More than 1 critical roles - not valid for signing</li>
     * <li>Only one role (critical or ordinary) - valid for signing</li>
     * <li>1 critical plus n (n is optional) ordinary roles - valid for signing</li>
     * </ul>
     *
     * @param roles the collection of roles
     * @throws IllegalArgumentException if more than 1 critical role was detected in the given collection of roles or
     * if only ordinary roles are present but they are more than 1 and no critical role was given.
     *
     */
    public static void verifySignatureRoles(Collection<Role> roles) {
        Assert.notNull(roles, "Roles collection is null");
        // Null and empty are both rejected here, which is stricter than verifyCriticalRoles.
        Assert.isTrue(!roles.isEmpty(), "Roles collection is empty");
        // A lone role is valid for signing whether or not it is critical.
        if (roles.size() == 1) {
            return;
        }

        // After this loop the count is either 0 or 1, because a second critical role throws at
        // once.
        int criticalRolesCount = 0;
        for (Role role : roles) {
            if (role.isCritical()) {
                criticalRolesCount++;
                if (criticalRolesCount > 1) {
                    throw new IllegalArgumentException("Roles collection contains more than 1 critical role: "
                            + Arrays.toString(getRoleNames(roles).toArray()));
                }
            }
        }

        // Several ordinary roles with no critical one leave no single signing role. [A, B] throws,
        // while [A, B(critical)] passes.
        if (criticalRolesCount == 0) {
            throw new IllegalArgumentException("Roles collection contains more than 1 ordinary roles and no critical "
                    + "role (ambiguity, which role to use for signing): " + Arrays.toString(getRoleNames(roles).toArray()));
        }

        // Restates what the branches above establish: more than one role, exactly one of them
        // critical.
        Assert.isTrue(roles.size() > 1 && criticalRolesCount == 1);
    }

    // ----------------------- Internal Methods -----------------------------

    /**
     * <p>
     * Internal implementation of {@link RoleUtils#hasAllRequestedRoles(Collection, Collection)} method.
     * </p>
     *
     * @param inputRoles the list of roles which will be checked for the requested roles
     * @param requestedRoles the array of requested roles
     * @return true if the user's token contains all requested roles, otherwise false.
     * @throws NullPointerException If any of the given roles is null.
     */
    private static boolean hasAllRequestedRolesImpl(final Collection<Role> inputRoles, final Collection<Role> requestedRoles) {
        // The empty-request check must come first. An empty request counts as satisfied even when
        // the input roles are empty, and swapping the two checks would return false in that case.
        if (requestedRoles == null || requestedRoles.isEmpty()) {
            return true;
        }

        if (inputRoles == null || inputRoles.isEmpty()) {
            return false;
        }

        // Roles are compared by name only, so lifetime or the critical flag play no part.
        // containsAll ignores multiplicity, so requesting [A, A] against [A] gives true.
        List<String> inputRoleNames = getRoleNames(inputRoles);
        List<String> requestedRoleNames = getRoleNames(requestedRoles);
        return inputRoleNames.containsAll(requestedRoleNames);
    }

    /**
     * <p>
     * Internal implementation of {@link RoleUtils#hasAnyRequestedRole(Collection, Collection)} method.
     * </p>
     *
     * @param inputRoles the list of roles which will be checked for the requested roles
     * @param requestedRoles the array of requested roles
     * @return true if the user's token contains any of the requested roles, otherwise false.
     * @throws NullPointerException If any of the given roles is null.
     */
    private static boolean hasAnyRequestedRoleImpl(final Collection<Role> inputRoles, final Collection<Role> requestedRoles) {
        // As in hasAllRequestedRolesImpl, an empty request returns true before the input is looked
        // at, even though no role actually matches.
        if (requestedRoles == null || requestedRoles.isEmpty()) {
            return true;
        }

        if (inputRoles == null || inputRoles.isEmpty()) {
            return false;
        }

        List<String> inputRoleNames = getRoleNames(inputRoles);
        List<String> requestedRoleNames = getRoleNames(requestedRoles);
        // Returns at the first requested name found. Cost grows with the number of input roles
        // times the number of requested roles, since contains scans a list.
        for (String requestedRole : requestedRoleNames) {
            if (inputRoleNames.contains(requestedRole)) {
                return true;
            }
        }

        return false;
    }

}
