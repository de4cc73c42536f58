package cern.accsoft.security.rba.demo;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.login.DefaultCallbackHandler;
import cern.accsoft.security.rba.login.LoginPolicy;
import cern.accsoft.security.rba.login.RBALoginContext;

import javax.security.auth.login.LoginException;

/**
 * Shows how the DefaultCallbackHandler can be used to login without any gui.
 */
public class RbacLoginExampleWithoutDialogAndNoGUIApp {

    private static final String APPLICATION_NAME = "RbacLoginExampleWithoutDialogAndNoGUIApp";

    // be sure to change these credentials accordingly
    private static final String TEST_USER = "exampleuser";
    private static final String TEST_PASSWD = "<PASSWORD>";

    /**
     * Run the example
     * 
     * @param args the command line arguments. Not used.
     */
    public static void main(String[] args) {
        // Initialised to null so it is definitely assigned after the try. The catch returns, so
        // past that block ctx was always constructed and logged in.
        RBALoginContext ctx = null;
        try {
            // create RBAC login context with a default callback handler
            ctx = new RBALoginContext(LoginPolicy.EXPLICIT, new DefaultCallbackHandler(APPLICATION_NAME, TEST_USER,
                    TEST_PASSWD.toCharArray()));

            // login
            ctx.login();

        } catch (LoginException exc) {
            System.err.println("RBAC login failed: " + exc.getMessage());
            exc.printStackTrace();
            // Must stop here: ctx is null if its constructor threw, or holds no token after a
            // failed login.
            return;
        }

        // if the login is successful the RBAC token is now stored to the subject
        RBAToken token = ctx.getRBASubject().getAppToken();
        // Login can return without throwing yet leave no token.
        if (token == null) {
            System.err.println("RBAC login failed, user not authenticated.");
            return;
        }

        // print out the new token for information
        System.out.println("New token: " + token);
        System.out.println("User info: " + token.getUser());
        System.out.println("Application info: " + token.getApplication());
        System.out.println("Location info: " + token.getLocation());
    }
}
