package cern.accsoft.security.rba.spi.request;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.TokenType;
import cern.accsoft.security.rba.request.AuthenticationRequest;
import cern.accsoft.security.rba.request.RequestParameterType;

/**
 * Internal implementation of the <code>authentication</code> request. Should not be used directly by the client code but
 * instead through the <code>AuthenticationRequestBuilder</code>.
 * 
 * @see AuthenticationRequestBuilder
 */
class AuthenticationRequestImpl extends AuthenticationRequest {

    /**
     * Default constructor.
     */
    AuthenticationRequestImpl() {
    }

    /**
     * Sets the name of the application.
     * @param application the application name
     */
    void setApplication(String application) {
        this.params.put(RequestParameterType.APPLICATION, application);
    }

    /**
     * Sets the format of the token requested.
     * @param tokenFormat the requested format of the token
     */
    void setTokenFormat(TokenFormat tokenFormat) {
        this.params.put(RequestParameterType.TOKEN_FORMAT, tokenFormat);
    }

    /**
     * Sets the type of the token requested. The possible token types are <code>user</code> token and
     * <code>application</code> token.
     * @param tokenType the requested type of the token
     */
    void setTokenType(TokenType tokenType) {
        this.params.put(RequestParameterType.TOKEN_TYPE, tokenType);
    }

    /**
     * Sets the requested lifetime of the token.
     * @param lifetime the requested validity of the token
     */
    void setLifetime(int lifetime) {
        this.params.put(RequestParameterType.LIFETIME, lifetime);
    }

    /**
     * Sets the account name used to authenticate the user.
     * @param accountName the user's account name
     */
    void setAccountName(String accountName) {
        this.params.put(RequestParameterType.ACCOUNT_NAME, accountName);
    }

    /**
     * Sets the person name used to authenticate the user.
     * @param userName the user's name
     */
    void setUserName(String userName) {
        this.params.put(RequestParameterType.USER_NAME, userName);
    }

    /**
     * Sets the user's password.
     * @param password the user's password
     */
    void setPassword(String password) {
        this.params.put(RequestParameterType.PASSWORD, password);
    }

    /**
     * Sets the origin token.
     * @param origin an instance of a <code>RBA</code> token
     */
    void setOrigin(RBAToken origin) {
        this.params.put(RequestParameterType.ORIGIN, origin);
    }

    /**
     * Sets the roles assigned to the user for which the token shall be requested.
     * @param roles the roles associated with the user
     */
    void setRoles(String[] roles) {
        this.params.put(RequestParameterType.ROLE, roles);
    }

}
