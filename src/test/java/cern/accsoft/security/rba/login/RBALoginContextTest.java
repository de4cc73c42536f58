/*
 * Tests RBALoginContext with DefaultCallbackHandler against the test authentication server, which
 * is started once for the class. The helpers build a context from a policy, application, user and
 * password and call login; assertLoginFails expects a LoginException whose message contains a
 * given text. The tests cover login and logout under each policy and under the deprecated names,
 * the role picker, refused logins (including a keystore that holds a foreign certificate), the
 * application-timeout watchdog, and callback handling. The rbac.keystore property is shared JVM
 * state, so the test that changes it restores it in finally.
 */
package cern.accsoft.security.rba.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accsoft.commons.util.proc.ProcUtils;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.RoleUtils;
import cern.accsoft.security.rba.UserPrincipal;
import cern.accsoft.security.rba.spi.login.ApplicationCallback;
import cern.accsoft.security.rba.spi.login.ResetCallback;
import cern.accsoft.security.rba.spi.login.RolesCallback;
import cern.accsoft.security.rba.spi.login.SSOCallback;
import cern.accsoft.security.rba.spi.login.UserCallback;
import cern.accsoft.security.rba.stub.TestAuthServer;
import cern.accsoft.security.rba.stub.TokenIssuer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RBALoginContextTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestAuthServer.start();
    }

    /**
     * password.toCharArray() needs a non-null password, and every caller passes one.
     */
    private static RBALoginContext login(LoginPolicy policy, String app, String user, String password) throws LoginException {
        RBALoginContext ctx = new RBALoginContext(policy, new DefaultCallbackHandler(app, user, password.toCharArray()));
        ctx.login();
        return ctx;
    }

    /**
     * Always uses the EXPLICIT policy and the application "App", so only the user, password and
     * expected message text vary.
     */
    private static void assertLoginFails(String user, String password, String message) {
        try {
            login(LoginPolicy.EXPLICIT, "App", user, password);
            fail("login succeeded for " + user);
        } catch (LoginException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(message));
        }
    }

    /** Login with the DEFAULT and EXPLICIT policies, then logout. */
    @Test
    public void loginAndLogoutWithEachPolicy() throws Exception {
        // Iterates over every policy, so a new LoginPolicy constant is tested without editing this
        // loop.
        for (LoginPolicy policy : LoginPolicy.values()) {
            RBALoginContext ctx = login(policy, "App", "alice", "wonderland");
            // The context name is the policy name in lower case, e.g. DEFAULT gives "default".
            assertEquals(policy.name().toLowerCase(), ctx.getContextName());
            RBAToken token = ctx.getRBASubject().getAppToken();
            assertEquals("alice", token.getUser().getName());
            assertEquals("App", token.getApplication().getName());
            assertTrue(RoleUtils.hasAllRequestedRoles(token, "LOGGING-USER", "LOGGING-ADMIN"));
            // isValid takes seconds, so 8 * 3600 - 60 = 28740 means the token must last at least 8
            // hours less one minute.
            assertTrue(token.isValid(8 * 3600 - 60));
            assertEquals(1, ctx.getSubject().getPrincipals(UserPrincipal.class).size());

            // Logout must drop both the token and every principal; the two asserts below check
            // each of these.
            ctx.logout();
            assertNull(ctx.getRBASubject().getAppToken());
            assertTrue(ctx.getSubject().getPrincipals().isEmpty());
        }
        // the deprecated context names
        for (String name : new String[] { RBALoginContext.PERMANENT_NAME, RBALoginContext.EXPLICIT_NAME }) {
            RBALoginContext ctx = new RBALoginContext(name, new DefaultCallbackHandler("App", "alice",
                    "wonderland".toCharArray()));
            ctx.login();
            assertEquals(name, ctx.getContextName());
            assertEquals("alice", ctx.getRBASubject().getAppToken().getUser().getName());
        }
    }

    /** With the role picker on, the handler picks among the user's roles and the token holds the roles picked. */
    @Test
    public void rolePickerChoosesTheTokensRoles() throws Exception {
        // This list is filled by the handler's override, which records exactly what the role
        // picker was offered.
        List<String> offered = new ArrayList<String>();
        DefaultCallbackHandler picker = new DefaultCallbackHandler("App", "alice", "wonderland".toCharArray()) {
            @Override
            protected Role[] getSelectedRoles(Role[] availableRoles, Role[] selectedRoles, Date sessionStart) {
                offered.addAll(Arrays.asList(RoleUtils.getRoleNames(availableRoles)));
                // Picks the second offered role; with the user file's order this is LOGGING-ADMIN.
                return new Role[] { availableRoles[1] };
            }
        };
        // This handler does not override getSelectedRoles, so the default behaviour with the
        // picker on keeps all the roles, as the last assert checks.
        DefaultCallbackHandler keeper = new DefaultCallbackHandler("App", "alice", "wonderland".toCharArray());
        picker.setRolePickerEnabled(true);
        keeper.setRolePickerEnabled(true);
        RBALoginContext picked = new RBALoginContext(LoginPolicy.DEFAULT, picker);
        picked.login();
        assertEquals(Arrays.asList("LOGGING-USER", "LOGGING-ADMIN"), offered);
        assertEquals("[LOGGING-ADMIN]", Arrays.toString(picked.getRBASubject().getAppToken().getUser().getRoles()));
        RBALoginContext kept = new RBALoginContext(LoginPolicy.DEFAULT, keeper);
        kept.login();
        assertEquals("[LOGGING-USER, LOGGING-ADMIN]",
                Arrays.toString(kept.getRBASubject().getAppToken().getUser().getRoles()));
    }

    /** Wrong password, unknown or missing user, and a token not signed by a key of RBAKeyStore are refused. */
    @Test
    public void refusedLogins() throws Exception {
        assertLoginFails("alice", "wonderlant", "Unauthorized");
        assertLoginFails("bob", "wonderland", "Unauthorized");
        // A blank user name counts as missing, so it is refused before any password check.
        assertLoginFails(" ", "wonderland", "No user name");
        // This property was set when the server started, so it is non-null; System.setProperty in
        // the finally block would throw on a null value.
        String keystore = System.getProperty("rbac.keystore");
        File foreign = File.createTempFile("foreign", ".pem");
        try {
            new TokenIssuer().writeCertificate(foreign);
            // A fresh TokenIssuer has its own key, so the server's signed token fails verification
            // against this certificate.
            System.setProperty("rbac.keystore", foreign.getPath());
            assertLoginFails("alice", "wonderland", "does not verify");
        } finally {
            System.setProperty("rbac.keystore", keystore);
            foreign.delete();
        }
    }

    /** The application timeout starts a (daemon) watchdog; when it fires, listeners run and the user is logged out. */
    @Test
    public void applicationTimeoutLogsOut() throws Exception {
        RBALoginContext ctx = login(LoginPolicy.DEFAULT, "TimedApp", "alice", "wonderland");
        assertEquals(1, ctx.getRBASubject().getAppToken().getApplication().getTimeout().intValue());
        boolean watchdog = false;
        // The watchdog is found by its thread name among all live threads, because the context
        // exposes no handle to it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("RBAApplicationTimeoutThread") && thread.isAlive()) {
                watchdog = true;
                assertTrue("the watchdog must not keep the JVM alive", thread.isDaemon());
            }
        }
        assertTrue(watchdog);
        boolean[] told = new boolean[1];
        // The array element lets the lambda record the call, since a captured local must be
        // effectively final.
        ctx.addApplicationTimeoutListener(() -> told[0] = true);
        // the watchdog fires after a whole minute without user activity; fire its listeners at once
        Method fire = RBALoginContext.class.getDeclaredMethod("fireApplicationTimeoutListeners");
        fire.setAccessible(true);
        fire.invoke(ctx);
        assertTrue(told[0]);
        // Firing the listeners also logs out, so the token is gone.
        assertNull(ctx.getRBASubject().getAppToken());
    }

    /** Callbacks: application name fallback and flags, user, SSO, roles, reset; an unknown callback is refused. */
    @Test
    public void callbackHandling() throws Exception {
        // The application name " default ", once trimmed, makes the handler fall back to the
        // process's application name, as the first assert below shows.
        DefaultCallbackHandler handler = new DefaultCallbackHandler(" default ", "alice", "pw".toCharArray());
        handler.setRolePickerEnabled(true);
        handler.setUseSSO(true);
        ApplicationCallback app = new ApplicationCallback();
        UserCallback user = new UserCallback();
        SSOCallback sso = new SSOCallback();
        Role[] roles = RoleUtils.createRoles("A", "B");
        RolesCallback picked = new RolesCallback(roles, new Role[] { roles[1] }, new Date());
        handler.handle(new Callback[] { app, user, sso, picked, new ResetCallback() });
        // The expected name is trimmed too, matching the handler's own trimming.
        assertEquals(ProcUtils.getApplicationName().trim(), app.getName());
        assertTrue(app.isRolePickerEnabled() && app.isUseSSO() && !app.isUseLocalSSO());
        assertEquals("alice", user.getName());
        assertArrayEquals("pw".toCharArray(), user.getPassword());
        // The handler reports 1440 as the SSO lifetime when SSO is on.
        assertEquals(1440, sso.getLifetime());
        // The RolesCallback was given roles[1] as the preselection, and the handler leaves it
        // unchanged.
        assertEquals("[B]", Arrays.toString(picked.getSelectedRoles()));

        ApplicationCallback named = new ApplicationCallback();
        NameCallback unknown = new NameCallback("name?");
        try {
            // Callbacks are handled in order, so named is filled in before the NameCallback
            // throws; a null password is accepted when no user callback is present.
            new DefaultCallbackHandler(" MyApp ", "u", null).handle(new Callback[] { named, unknown });
            fail("unknown callback handled");
        } catch (UnsupportedCallbackException expected) {
            // The exception carries the exact callback it refused.
            assertSame(unknown, expected.getCallback());
        }
        // The explicit name " MyApp " is only trimmed and does not fall back, and the role picker
        // defaults to off.
        assertEquals("MyApp", named.getName());
        assertFalse(named.isRolePickerEnabled());
    }
}
