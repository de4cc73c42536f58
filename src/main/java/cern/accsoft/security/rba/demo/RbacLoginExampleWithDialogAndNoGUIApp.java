package cern.accsoft.security.rba.demo;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.login.LoginDialog;
import cern.accsoft.security.rba.login.LoginPolicy;
import cern.accsoft.security.rba.login.RBALoginContext;

import java.awt.Frame;

import javax.security.auth.login.LoginException;
import javax.swing.SwingUtilities;

/**
 * Example application to demonstrate the use of the RBAC login module with a swing login dialog.
 * The application creates an explicit login context using the dialog's callback handler, logs in
 * and checks if the login was successful.
 * This example shows how a login callback handler (dialog) can be used also from a console
 * application.
 * 
 */
public class RbacLoginExampleWithDialogAndNoGUIApp {

    /**
     * Run the example
     * 
     * @param args the command line arguments. Not used.
     */
	public static void main(String[] args) {
    	// create a login dialog
        final LoginDialog loginDialog = new LoginDialog((Frame) null, "RBAC Example");
        // Catches every failure, including a LoginException from the GUI thread. That exception
        // arrives wrapped twice: first in a RuntimeException, then in the
        // InvocationTargetException thrown by invokeAndWait.
        try {
            
            // create RBAC login context with specified call back handler (login dialog)
            final RBALoginContext ctx = new RBALoginContext(LoginPolicy.EXPLICIT, loginDialog.getCallbackHandler());

            // login in gui thread
            SwingUtilities.invokeAndWait(new Runnable() {
                // Login runs on the event dispatch thread because the dialog's callback handler
                // drives Swing components. invokeAndWait blocks main until login returns, so the
                // token is only read afterwards.
                @Override
                public void run() {
                    try {
                        // login
                        ctx.login();
                    } catch (LoginException ex) {
                        // run() cannot throw checked exceptions, so the LoginException is wrapped.
                        throw new RuntimeException(ex);
                    }
                }
            });
            	

            // if the login is successful the RBAC token is stored to the subject
            RBAToken token = ctx.getRBASubject().getAppToken();
            if (token == null) {
                System.out.println("RBAC login failed, user not authenticated.");
                return;
            }

            // print out the new token for information
            System.out.println("New token: " + token);
            System.out.println("User info: " + token.getUser());
            System.out.println("Application info: " + token.getApplication());
            System.out.println("Location info: " + token.getLocation());

        } catch (Exception exc) {
            System.err.println("RBAC login failed: " + exc.getMessage());
            exc.printStackTrace();
        }
	}
}
