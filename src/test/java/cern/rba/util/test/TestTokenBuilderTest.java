/*
 * Checks that the setters of TestTokenBuilder end up in the built token, that the encoded token
 * parses back into an equal one with the same end time, and that reset drops the settings again.
 */
package cern.rba.util.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.RoleUtils;
import cern.accsoft.security.rba.TokenFormat;

import org.junit.Test;

public class TestTokenBuilderTest {

    /** A built token is a TEST token with the set properties, valid for the lifetime in seconds, and re-parses. */
    @Test
    public void buildsAValidTestToken() throws Exception {
        TestTokenBuilder builder = TestTokenBuilder.newInstance();
        RBAToken token = builder.setLifeTime(60).setUsername("bob").setApplication("App").setLocation("Here")
                .setRoles("OP", "MCS-EXPERT").build();
        assertEquals(TokenFormat.TEST, token.getTokenFormat());
        // With a lifetime of 60 seconds, isValid(58) must be true and isValid(61) false; the two
        // seconds of slack cover the time between build and check.
        assertTrue(token.isValid(58) && !token.isValid(61));
        assertEquals("bob", token.getUser().getName());
        // The role names must come back in the order they were set.
        assertArrayEquals(new String[] { "OP", "MCS-EXPERT" }, RoleUtils.getRoleNames(token.getUser().getRoles()));
        assertEquals("App", token.getApplication().getName());
        assertEquals("Here", token.getLocation().getName());

        RBAToken parsed = new RBAToken(TokenFormat.TEST, token.getEncoded());
        assertEquals(token, parsed);
        assertEquals(token.getEndTime(), parsed.getEndTime());
        // After reset no username is set, so the built token falls back to the user rbaguest.
        assertEquals("rbaguest", builder.reset().build().getUser().getName());
    }
}
