/*
 * Checks RoleUtils: matching requested roles against a token's roles, choosing the single
 * signature role, the rules for critical roles, and collecting names and lifetimes. The first test
 * uses a token issued by the stub server with roles OP, READER and MCS-EXPERT. The second uses
 * roles built locally by name, optionally with a lifetime. assertRejected expects
 * verifySignatureRoles to refuse a set of roles.
 */
package cern.accsoft.security.rba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accsoft.security.rba.spi.RoleImpl;
import cern.accsoft.security.rba.stub.TestAuthServer;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RoleUtilsTest {

    /**
     * Fails unless verifySignatureRoles throws IllegalArgumentException for these roles.
     */
    private static void assertRejected(Role... roles) {
        try {
            RoleUtils.verifySignatureRoles(roles);
            fail("accepted for signing: " + Arrays.toString(roles));
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    /** Requested roles against the roles of an issued token, by name only. */
    @Test
    public void requestedRolesOfAnIssuedToken() throws Exception {
        // A non-critical application with a timeout of -1; only the user's three roles matter
        // here.
        RBAToken token = new RBAToken(TokenFormat.TEXT, TestAuthServer.start().getIssuer().issue(TokenFormat.TEXT,
                TokenType.APPLICATION, "alice", new String[] { "OP", "READER", "MCS-EXPERT" }, "App", false, -1,
                InetAddress.getLoopbackAddress(), 600));
        assertTrue(RoleUtils.hasAllRequestedRoles(token, "OP", "MCS-EXPERT"));
        assertFalse(RoleUtils.hasAllRequestedRoles(token, "OP", "ADMIN"));
        assertTrue(RoleUtils.hasAnyRequestedRole(token, "ADMIN", "READER"));
        assertFalse(RoleUtils.hasAnyRequestedRole(token, "ADMIN"));
        // A role with lifetime 99 still matches OP, because matching compares names only.
        assertTrue(RoleUtils.hasAllRequestedRoles(token, new RoleImpl("OP", 99)));
        // An empty request is met by any token; the next two lines show the same rule for empty
        // role lists.
        assertTrue(RoleUtils.hasAllRequestedRoles(token, new String[0]));
        assertTrue(RoleUtils.hasAnyRequestedRole(Collections.<Role>emptyList(), new Role[0]));
        assertFalse(RoleUtils.hasAnyRequestedRole(Collections.<Role>emptyList(), new RoleImpl("OP")));

        Role[] roles = token.getUser().getRoles();
        assertEquals("MCS-EXPERT", RoleUtils.getSignatureRole(roles).getName());
        // The MCS role is critical and OP is not, so verifyCriticalRoles below accepts exactly one
        // critical role.
        assertTrue(roles[2].isCritical() && !roles[0].isCritical());
        RoleUtils.verifyCriticalRoles(roles);
        try {
            RoleUtils.hasAllRequestedRoles((RBAToken) null, "OP");
            fail("null token accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    /** Signature and critical role rules, names and lifetimes. */
    @Test
    public void signatureAndCriticalRoleRules() {
        Role[] two = RoleUtils.createRoles("A", "B");
        // A single role is the signature role even without the MCS prefix.
        assertEquals("A", RoleUtils.getSignatureRole(new Role[] { two[0] }).getName());
        // Rejected: two roles without an MCS role, two MCS roles, and no roles. Exactly one MCS
        // role among several is accepted below.
        assertRejected(two);
        assertRejected(RoleUtils.createRoles("A", "MCS-B", "MCS-C"));
        assertRejected();
        RoleUtils.verifySignatureRoles(RoleUtils.createRoles("A", "MCS-B", "C"));
        try {
            RoleUtils.verifyCriticalRoles(RoleUtils.createRoles("MCS-A", "MCS-B"));
            fail("two critical roles accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
        // A null role array is accepted without an error.
        RoleUtils.verifyCriticalRoles((Role[]) null);

        List<Role> lifetimes = Arrays.<Role>asList(new RoleImpl("A", 10), new RoleImpl("B", 5), new RoleImpl("A", 20));
        // A appears with lifetimes 10 and 20 and the map keeps 20, one entry per name; the array
        // form below keeps every role in order.
        assertEquals("{A=20, B=5}", RoleUtils.getRoleLifetimes(lifetimes).toString());
        assertEquals("[10, 5, 20]", Arrays.toString(RoleUtils.getRoleLifetimes(lifetimes.toArray(new Role[0]))));
        // Names keep duplicates and order, unlike the lifetime map.
        assertEquals("[A, B, A]", RoleUtils.getRoleNames(lifetimes).toString());
        assertEquals(0, RoleUtils.getRoleNames((Role[]) null).length);
    }
}
