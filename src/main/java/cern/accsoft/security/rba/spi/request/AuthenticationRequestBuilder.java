package cern.accsoft.security.rba.spi.request;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.TokenType;
import cern.accsoft.security.rba.request.AuthenticationRequest;
import cern.accsoft.security.rba.request.RequestBuilder;

/**
 * Implementation of the <code>authentication</code> request builder.
 */
public class AuthenticationRequestBuilder extends RequestBuilder<AuthenticationRequest> {

    /** The default value for the token lifetime parameter */
    private static final int DEFAULT_LIFETIME = 0;

    /** The default value for the token format parameter */
    private static final TokenFormat DEFAULT_TOKEN_FORMAT = TokenFormat.BINARY;

    /** The default value for the token type parameter */
    private static final TokenType DEFAULT_TOKEN_TYPE = TokenType.APPLICATION;

    /**
     * Default constructor.
     */
    protected AuthenticationRequestBuilder() {
        super(new AuthenticationRequestImpl());
        setLifetime(DEFAULT_LIFETIME);
        setTokenFormat(DEFAULT_TOKEN_FORMAT);
        setTokenType(DEFAULT_TOKEN_TYPE);
    }

    /**
     * A static factory method that creates a new instance of the <code>authentication</code> request.
     * @return authentication request new instance
     */
    public static AuthenticationRequestBuilder newInstance() {
        return new AuthenticationRequestBuilder();
    }

    /**
     * Sets the name of the application. <em>Mandatory for application token requests.</em>
     * @param application the application name
     * @return this builder
     */
    public AuthenticationRequestBuilder setApplication(String application) {
        ((AuthenticationRequestImpl) request).setApplication(application);
        return this;
    }

    /**
     * Sets the format of the token requested. If not set, the <code>BINARY</code> format is used.
     * @param tokenFormat the requested token format
     * @return this builder
     */
    public AuthenticationRequestBuilder setTokenFormat(TokenFormat tokenFormat) {
        ((AuthenticationRequestImpl) request).setTokenFormat(tokenFormat);
        return this;
    }

    /**
     * Sets the type of the token requested. The possible token types are <code>user</code> token and
     * <code>application</code> token.
     * @param tokenType the requested type of the token
     * @return this builder
     */
    public AuthenticationRequestBuilder setTokenType(TokenType tokenType) {
        ((AuthenticationRequestImpl) request).setTokenType(tokenType);
        return this;
    }

    /**
     * Sets the requested lifetime of the token.
     * @param lifetime the requested validity of the token. If not set, 0 is sent.
     * @return this builder
     */
    public AuthenticationRequestBuilder setLifetime(int lifetime) {
        ((AuthenticationRequestImpl) request).setLifetime(lifetime);
        return this;
    }

    /**
     * Sets the account name used to authenticate the user.
     * @param accountName the user's account name
     * @return this builder
     */
    public AuthenticationRequestBuilder setAccountName(String accountName) {
        ((AuthenticationRequestImpl) request).setAccountName(accountName);
        return this;
    }

    /**
     * Sets the person name used to authenticate the user.
     * @param userName the user's name
     * @return this builder
     */
    public AuthenticationRequestBuilder setUserName(String userName) {
        ((AuthenticationRequestImpl) request).setUserName(userName);
        return this;
    }

    /**
     * Sets the user's password.
     * @param password the user's password
     * @return this builder
     */
    public AuthenticationRequestBuilder setPassword(String password) {
        ((AuthenticationRequestImpl) request).setPassword(password);
        return this;
    }

    /**
     * Sets the origin token.
     * @param origin an instance of a <code>RBA</code> token
     * @return this builder
     */
    public AuthenticationRequestBuilder setOrigin(RBAToken origin) {
        ((AuthenticationRequestImpl) request).setOrigin(origin);
        return this;
    }

    /**
     * Sets the roles assigned to the user for which the token shall be requested.
     * @param roles the roles associated with the user
     * @return this builder
     */
    public AuthenticationRequestBuilder setRoles(String[] roles) {
        ((AuthenticationRequestImpl) request).setRoles(roles);
        return this;
    }
}
