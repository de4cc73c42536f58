package cern.accsoft.security.rba.spi.login;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.RoleUtils;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.TokenFormatException;
import cern.accsoft.security.rba.keys.RBAKeyStore;
import cern.accsoft.security.rba.request.ServerRequestException;
import cern.accsoft.security.rba.spi.request.AuthenticationRequestBuilder;
import cern.accsoft.security.rba.spi.request.ServerRequestInvokerImpl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JAAS login module named by the RBA login configuration: asks the callback handler for application, user name and
 * password, has the RBA servers ({@link cern.accsoft.security.rba.spi.Configuration#getRemoteServers()}) issue a
 * TEXT application token, and accepts it only if it verifies with a key of {@link RBAKeyStore}. With the role picker
 * on, the handler picks among the roles the server gives the user, and the token is issued again for those. On
 * commit the token becomes a private credential of the subject (replacing an older one) and its user, application
 * and location principals are added; logout removes them again.
 */
public class RBALoginModule implements LoginModule {

    private static final Log LOGGER = LogFactory.getLog(RBALoginModule.class);

    private Subject subject;
    private CallbackHandler callbackHandler;

    /** Authenticated but not yet committed */
    private RBAToken token;
    /** Committed into the subject */
    private RBAToken committedToken;
    private final List<Principal> committedPrincipals = new ArrayList<Principal>();

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public boolean login() throws LoginException {
        if (callbackHandler == null) {
            throw new LoginException("No callback handler to ask for the credentials");
        }
        ApplicationCallback appCallback = new ApplicationCallback();
        UserCallback userCallback = new UserCallback();
        handle(appCallback, userCallback);
        String userName = userCallback.getName();
        if (userName == null || userName.trim().isEmpty()) {
            throw new FailedLoginException("No user name given");
        }
        char[] password = userCallback.getPassword();
        userCallback.clearPassword();
        AuthenticationRequestBuilder builder = AuthenticationRequestBuilder.newInstance();
        builder.setApplication(appCallback.getName()).setUserName(userName);
        builder.setPassword(password == null ? "" : new String(password));
        if (password != null) {
            Arrays.fill(password, ' ');
        }
        // the decoders read TEXT tokens (not the builder's default BINARY); lifetime 0 lets the server decide
        builder.setTokenFormat(TokenFormat.TEXT).setLifetime(Math.max(appCallback.getLifetime(), 0));
        RBAToken issued = requestToken(builder);
        if (appCallback.isRolePickerEnabled()) {
            // the first token holds every role the server gives the user; a token for the roles picked replaces it
            Role[] available = issued.getUser().getRoles();
            RolesCallback rolesCallback = new RolesCallback(available, available, issued.getAuthTime());
            handle(rolesCallback);
            if (!Arrays.equals(available, rolesCallback.getSelectedRoles())) {
                issued = requestToken(builder.setRoles(RoleUtils.getRoleNames(rolesCallback.getSelectedRoles())));
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("RBA token issued: " + issued);
        }
        token = issued;
        return true;
    }

    private void handle(Callback... callbacks) throws LoginException {
        try {
            callbackHandler.handle(callbacks);
        } catch (IOException | UnsupportedCallbackException ex) {
            throw (LoginException) new LoginException("Callback handling failed: " + ex.getMessage()).initCause(ex);
        }
    }

    /** Has the RBA servers issue a TEXT token for the request and accepts it only if it verifies. */
    private static RBAToken requestToken(AuthenticationRequestBuilder builder) throws LoginException {
        byte[] answer;
        try {
            answer = new ServerRequestInvokerImpl().invokeRequest(builder.buildRequest());
        } catch (ServerRequestException ex) {
            throw (LoginException) new FailedLoginException("RBA authentication failed: " + ex.getMessage()).initCause(ex);
        }
        RBAToken issued;
        try {
            issued = new RBAToken(TokenFormat.TEXT, answer);
        } catch (TokenFormatException ex) {
            throw (LoginException) new LoginException("Unreadable token from the RBA server: " + ex.getMessage()).initCause(ex);
        }
        try {
            if (!issued.verify(RBAKeyStore.getPublicKeys())) {
                throw new FailedLoginException("Token signature does not verify with the RBA public keys");
            }
        } catch (GeneralSecurityException | IOException ex) {
            throw (LoginException) new LoginException("Can't verify the token: " + ex.getMessage()).initCause(ex);
        }
        return issued;
    }

    @Override
    public boolean commit() {
        if (token == null) {
            return false;
        }
        for (RBAToken old : subject.getPrivateCredentials(RBAToken.class)) {
            subject.getPrivateCredentials().remove(old);
        }
        subject.getPrivateCredentials().add(token);
        committedPrincipals.addAll(Arrays.asList(token.getUser(), token.getApplication(), token.getLocation()));
        subject.getPrincipals().addAll(committedPrincipals);
        committedToken = token;
        token = null;
        return true;
    }

    @Override
    public boolean abort() {
        if (token == null && committedToken == null) {
            return false;
        }
        token = null;
        logout();
        return true;
    }

    @Override
    public boolean logout() {
        if (committedToken != null) {
            subject.getPrivateCredentials().remove(committedToken);
            committedToken = null;
        }
        subject.getPrincipals().removeAll(committedPrincipals);
        committedPrincipals.clear();
        return true;
    }
}
