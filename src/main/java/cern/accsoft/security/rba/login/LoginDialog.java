package cern.accsoft.security.rba.login;

import cern.accsoft.security.rba.spi.login.UserCallback;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Modal Swing dialog asking for the user name and password of an RBAC login. Its {@link #getCallbackHandler()
 * callback handler} is given to the login context: when the login module asks for the user, the handler shows the
 * dialog and waits until it is closed, then fills the callbacks with what the user typed. The handler may be called
 * on the event dispatch thread (the modal dialog then pumps the events) or on any other thread.
 * </p>
 * <p>
 * Cancel, or closing the dialog, makes the handler throw an <code>IOException</code>, so the login fails. The
 * application name sent is that of the process ({@link AbstractCallbackHandler}, "DEFAULT").
 * </p>
 */
public class LoginDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField userField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);

    /** What the user entered when the dialog was last closed; confirmed only by OK */
    private boolean confirmed;
    private String userName;
    private char[] password;

    /** Fills the callbacks from what the user entered */
    private final transient AbstractCallbackHandler entered = new DefaultCallbackHandler("DEFAULT", null, null) {

        @Override
        protected String getUserName() {
            return userName;
        }

        @Override
        protected char[] getUserPassword() {
            return password == null ? null : password.clone();
        }

        @Override
        protected void reset() {
            userName = null;
            password = null;
            userField.setText("");
            passwordField.setText("");
        }
    };

    private final transient CallbackHandler callbackHandler = new CallbackHandler() {

        @Override
        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            try {
                for (Callback callback : callbacks) {
                    if (callback instanceof UserCallback && !showAndWait()) {
                        throw new IOException("Login cancelled by the user");
                    }
                }
                entered.handle(callbacks);
            } finally {
                if (password != null) {
                    Arrays.fill(password, ' ');
                    password = null;
                }
            }
        }
    };

    /**
     * @param owner the frame the dialog belongs to, or null
     * @param title the title of the dialog
     */
    public LoginDialog(Frame owner, String title) {
        super(owner, title, true);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(event -> close(true));
        cancel.addActionListener(event -> close(false));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        addRow(panel, c, 0, "User name:", userField);
        addRow(panel, c, 1, "Password:", passwordField);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        buttons.add(ok);
        buttons.add(cancel);
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.EAST;
        panel.add(buttons, c);

        setContentPane(panel);
        getRootPane().setDefaultButton(ok);
        // closing the window disposes it without confirming: a cancel
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * @return the handler to give to the login context
     */
    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    private static void addRow(JPanel panel, GridBagConstraints c, int row, String label, JTextField field) {
        JLabel jLabel = new JLabel(label);
        jLabel.setLabelFor(field);
        c.gridx = 0;
        c.gridy = row;
        panel.add(jLabel, c);
        c.gridx = 1;
        panel.add(field, c);
    }

    /**
     * Shows the dialog and waits until the user closes it.
     * 
     * @return true if the user confirmed with OK
     */
    private boolean showAndWait() throws IOException {
        if (SwingUtilities.isEventDispatchThread()) {
            showDialog();
        } else {
            try {
                SwingUtilities.invokeAndWait(this::showDialog);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for the login dialog");
            } catch (InvocationTargetException ex) {
                throw new IOException("Login dialog failed: " + ex.getCause(), ex.getCause());
            }
        }
        return confirmed;
    }

    /** On the event dispatch thread: returns when the (modal) dialog is closed. */
    private void showDialog() {
        confirmed = false;
        passwordField.setText("");
        if (userField.getText().isEmpty()) {
            userField.requestFocusInWindow();
        } else {
            passwordField.requestFocusInWindow();
        }
        setVisible(true);
    }

    private void close(boolean ok) {
        confirmed = ok;
        userName = userField.getText();
        password = passwordField.getPassword();
        passwordField.setText("");
        dispose();
    }
}
