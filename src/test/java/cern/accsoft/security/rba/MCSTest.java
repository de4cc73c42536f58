/*
 * Checks signing with the role named MCS-DEMO-EXPERT and verifying with that role's public key
 * against a stub authentication server. A user who has such a role gets an application token,
 * signs some bytes, and the key found by class, device and property must match the key found by
 * role name. Changing one byte of the data must break verification. A token without such a role
 * cannot sign, and a property that no such role signs has no key.
 */
package cern.accsoft.security.rba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accsoft.security.rba.login.DefaultCallbackHandler;
import cern.accsoft.security.rba.login.LoginPolicy;
import cern.accsoft.security.rba.login.RBALoginContext;
import cern.accsoft.security.rba.stub.TestAuthServer;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

import org.junit.Test;

public class MCSTest {

    /**
     * Starts the stub server, logs in explicitly with the given credentials passed through the
     * callback handler, and returns the application token of the resulting subject.
     */
    private static RBAToken login(String user, String password) throws Exception {
        TestAuthServer.start();
        RBALoginContext ctx = new RBALoginContext(LoginPolicy.EXPLICIT,
                new DefaultCallbackHandler("MCSTest", user, password.toCharArray()));
        ctx.login();
        return ctx.getRBASubject().getAppToken();
    }

    /**
     * The server signs with the key of the token's MCS role; the key found by device and by role verifies the
     * signature, not for changed data. A token without an MCS role, and a property no MCS role signs, fail.
     */
    @Test
    public void signsWithTheMcsRoleAndVerifiesWithItsKey() throws Exception {
        RBAToken expert = login("exampleuser", "<PASSWORD>");
        MCS mcs = new MCS();
        byte[] data = "PC.DEMO.1/ExpertSetting I=12.5".getBytes(StandardCharsets.UTF_8);
        byte[] signature = mcs.sign(expert, data);
        // The key is looked up from the device's class, name and property, so which role signs is
        // decided by the server's rules.
        PublicKey key = mcs.getMCSPublicKey("DemoPowerConverter", "PC.DEMO.1", "ExpertSetting");
        assertTrue(mcs.verify(data, signature, key));
        assertEquals(key, mcs.getMCSPublicKey("MCS-DEMO-EXPERT"));
        // Increments the last byte, so the data differs from what was signed by a single byte.
        data[data.length - 1]++;
        assertFalse(mcs.verify(data, signature, key));
        assertTrue(mcs.isAuthorized(expert, "DemoPowerConverter", "PC.DEMO.1", "Setting"));
        try {
            // This user's token has no MCS role, so the server is expected to answer Unauthorized.
            mcs.sign(login("alice", "wonderland"), data);
            fail("no MCS role");
        } catch (MCSException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Unauthorized"));
        }
        try {
            // Setting is not a property any MCS role signs, so the lookup is expected to fail with
            // Bad Request.
            mcs.getMCSPublicKey("DemoPowerConverter", "PC.DEMO.1", "Setting");
            fail("no MCS role signs Setting");
        } catch (MCSException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Bad Request"));
        }
    }
}
