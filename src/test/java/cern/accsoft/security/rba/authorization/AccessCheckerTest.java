package cern.accsoft.security.rba.authorization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.login.DefaultCallbackHandler;
import cern.accsoft.security.rba.login.LoginPolicy;
import cern.accsoft.security.rba.login.RBALoginContext;
import cern.accsoft.security.rba.stub.TestAuthServer;

import org.junit.Test;

public class AccessCheckerTest {

    private static RBAToken login(String user, String password) throws Exception {
        TestAuthServer.start();
        RBALoginContext ctx = new RBALoginContext(LoginPolicy.EXPLICIT,
                new DefaultCallbackHandler("AccessCheckerTest", user, password.toCharArray()));
        ctx.login();
        return ctx.getRBASubject().getAppToken();
    }

    /**
     * The server grants what the rules give to a role of the token, for a device or its whole class; other roles,
     * a device of another class and a missing token are refused (the last as an AccessException).
     */
    @Test
    public void isAuthorizedByTheRolesOfTheToken() throws Exception {
        RBAToken operator = login("exampleuser", "<PASSWORD>");
        RBAToken alice = login("alice", "wonderland");
        AccessChecker checker = new AccessChecker();
        assertTrue(checker.isAuthorized(operator, "DemoPowerConverter", "PC.DEMO.1", "Setting", "set"));
        assertFalse(checker.isAuthorized(alice, "DemoPowerConverter", "PC.DEMO.1", "Setting", "set"));
        assertTrue(checker.isAuthorized(alice, "DemoPowerConverter", "Acquisition", "get"));
        assertFalse(checker.isAuthorized(operator, "DemoPowerConverter", "PS.TEST.1", "Setting", "set"));
        try {
            checker.isAuthorized(null, "DemoPowerConverter", "Setting", "set");
            fail("no token");
        } catch (AccessException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Token is null"));
        }
    }
}
