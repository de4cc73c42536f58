/*
 * Runs the login example as its own program on a display, with a helper thread standing in for the
 * user at its login dialog. The test starts the stub authentication server, then tries to start
 * Xvfb and read back its display number; if that fails it uses DISPLAY, and it skips the test when
 * there is no display. It runs the program twice through main in a child JVM, pressing OK and then
 * Cancel, and checks the printed output. main starts a daemon thread that waits for the dialog,
 * fills in the fields, presses the named button, and then runs the example.
 */
package cern.accsoft.security.rba.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import cern.accsoft.security.rba.stub.TestAuthServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class RbacLoginExampleWithDialogAndNoGUIAppTest {

    /**
     * The program runs on a display of its own (Xvfb, else the DISPLAY there is); its dialog gets a user name and
     * password and OK, and the program prints the token; Cancel makes it print its failure. Each run must end by
     * itself (the dialog disposed).
     */
    @Test
    public void logsInThroughTheDialogOrFailsOnCancel() throws Exception {
        TestAuthServer.start();
        Process xvfb = null;
        try {
            // Used as the display when Xvfb cannot be started.
            String display = System.getenv("DISPLAY");
            try {
                // -displayfd 1 makes Xvfb pick a free display itself and write its number to
                // standard output once it accepts clients, so no display number is fixed here.
                xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "800x600x24")
                        .redirectError(Redirect.DISCARD).start();
                // An effectively final copy, so the lambda below can use it.
                Process started = xvfb;
                // Read on another thread so that an Xvfb that never writes a line costs at most 20
                // s.
                String number = CompletableFuture.supplyAsync(() -> readLine(started)).get(20, TimeUnit.SECONDS);
                // A null line means the stream closed without a number; then the existing DISPLAY
                // is kept.
                display = number == null ? display : ":" + number.trim();
            } catch (IOException noXvfb) {
                // use the DISPLAY there is, if any
            }
            assumeTrue("a display: Xvfb or DISPLAY", display != null);

            // OK must log in and print the token with the user and application details; Cancel
            // must print the failure and no token.
            String out = run(display, "OK");
            assertTrue(out, out.contains("Dialog: RBAC Example\n"));
            assertTrue(out, out.contains("New token: RBAToken[serial=0x"));
            assertTrue(out, out.contains("\nUser info: UserPrincipal[name=alice;roles=[LOGGING-USER, LOGGING-ADMIN]]"));
            assertTrue(out, out.contains("\nApplication info: AppPrincipal[name=RbacLoginExampleWithDialogAndNoGUIAppTest;"));

            out = run(display, "Cancel");
            assertTrue(out, out.contains("Dialog: RBAC Example\n"));
            assertFalse(out, out.contains("New token"));
            assertTrue(out, out.contains("RBAC login failed: "));
            assertTrue(out, out.contains("Callback handling failed: Login cancelled by the user"));
        } finally {
            // Stops Xvfb even when an assertion failed, and waits briefly so it is gone before the
            // next test.
            if (xvfb != null) {
                xvfb.destroy();
                xvfb.waitFor(10, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Reads the first line of output, which holds the display number; an IOException returns null,
     * which keeps the existing DISPLAY.
     */
    private static String readLine(Process process) {
        try {
            return new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.US_ASCII)).readLine();
        } catch (IOException ex) {
            return null;
        }
    }

    /** Runs the program through {@link #main} in its own JVM on the display; returns its output. */
    private static String run(String display, String button) throws Exception {
        // A new JVM with the same classpath and stub server settings, running this class's main
        // with the button name as its only argument; stderr is merged into the output.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Drbac.servers=" + System.getProperty("rbac.servers"),
                "-Drbac.keystore=" + System.getProperty("rbac.keystore"),
                RbacLoginExampleWithDialogAndNoGUIAppTest.class.getName(), button).redirectErrorStream(true);
        builder.environment().put("DISPLAY", display);
        Process process = builder.start();
        // The output is drained on another thread while waiting, so the child does not stall on a
        // full pipe.
        CompletableFuture<byte[]> output = CompletableFuture.supplyAsync(() -> {
            try {
                return process.getInputStream().readAllBytes();
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        });
        try {
            assertTrue("the program ended by itself", process.waitFor(60, TimeUnit.SECONDS));
        } finally {
            // Has no effect after a normal exit; after a timeout it kills the child so no dialog
            // is left open.
            process.destroyForcibly();
        }
        String out = new String(output.get(10, TimeUnit.SECONDS), StandardCharsets.UTF_8);
        // Exit 0 is expected for both buttons; exit 2 would mean the helper thread failed to find
        // or operate the dialog.
        assertEquals(out, 0, process.exitValue());
        return out;
    }

    /**
     * The program with a user at the display: once the dialog shows, types alice / wonderland and presses the button
     * named by args[0] (OK or Cancel).
     */
    public static void main(String[] args) throws Exception {
        // Scans all windows every 100 ms for a showing JDialog and gives up after 30 s; the sleep
        // comes after each failed scan.
        Thread user = new Thread(() -> {
            try {
                JDialog dialog = null;
                for (long end = System.currentTimeMillis() + 30_000; dialog == null; Thread.sleep(100)) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            dialog = (JDialog) window;
                        }
                    }
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException("no dialog shown");
                    }
                }
                // The components are collected outside the event thread; they are changed only
                // inside invokeAndWait below.
                List<Component> components = new ArrayList<Component>();
                collect(dialog, components);
                System.out.println("Dialog: " + dialog.getTitle());
                // Swing components are changed on the event dispatch thread, and this thread waits
                // until the clicks have been made.
                SwingUtilities.invokeAndWait(() -> {
                    for (Component component : components) {
                        // JPasswordField is checked first because it is a subclass of JTextField;
                        // in the other order the password field would get the user name.
                        if (component instanceof JPasswordField) {
                            ((JPasswordField) component).setText("wonderland");
                        } else if (component instanceof JTextField) {
                            ((JTextField) component).setText("alice");
                        }
                    }
                    // A second pass, so the button is pressed only after every field has been
                    // filled.
                    for (Component component : components) {
                        if (component instanceof AbstractButton && ((AbstractButton) component).getText().equals(args[0])) {
                            ((AbstractButton) component).doClick();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                // A distinct exit code, so the test sees the failure even if the dialog never
                // closes.
                System.exit(2);
            }
        });
        // A daemon thread does not keep the JVM alive once the example has finished.
        user.setDaemon(true);
        user.start();
        // Runs the example itself; it shows the dialog that the helper thread operates.
        RbacLoginExampleWithDialogAndNoGUIApp.main(args);
    }

    /**
     * Adds every descendant depth-first, each parent before its children, so fields and buttons
     * inside nested panels are found too.
     */
    private static void collect(Container container, List<Component> components) {
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container) {
                collect((Container) component, components);
            }
        }
    }
}
