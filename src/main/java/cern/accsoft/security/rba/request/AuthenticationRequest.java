/*
 * Gives typed read access to the authentication fields of a request: each getter casts the value
 * stored under its RequestParameterType key in the inherited map, and the object getters return
 * null when the key was never set.
 */
package cern.accsoft.security.rba.request;

import static cern.accsoft.security.rba.request.RequestParameterType.ACCOUNT_NAME;
import static cern.accsoft.security.rba.request.RequestParameterType.APPLICATION;
import static cern.accsoft.security.rba.request.RequestParameterType.LIFETIME;
import static cern.accsoft.security.rba.request.RequestParameterType.ORIGIN;
import static cern.accsoft.security.rba.request.RequestParameterType.PASSWORD;
import static cern.accsoft.security.rba.request.RequestParameterType.ROLE;
import static cern.accsoft.security.rba.request.RequestParameterType.TOKEN_FORMAT;
import static cern.accsoft.security.rba.request.RequestParameterType.TOKEN_TYPE;
import static cern.accsoft.security.rba.request.RequestParameterType.USER_NAME;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.TokenType;

public abstract class AuthenticationRequest extends AbstractRequest {

    public String getApplication() {
        return (String) params.get(APPLICATION);
    }

    public TokenFormat getTokenFormat() {
        return (TokenFormat) params.get(TOKEN_FORMAT);
    }

    public TokenType getTokenType() {
        return (TokenType) params.get(TOKEN_TYPE);
    }

    public int getLifetime() {
        // Unlike the other getters this unboxes, so a missing LIFETIME throws NullPointerException
        // instead of returning null.
        return ((Integer) params.get(LIFETIME)).intValue();
    }

    public String getAccountName() {
        return (String) params.get(ACCOUNT_NAME);
    }

    public String getUserName() {
        return (String) params.get(USER_NAME);
    }

    public String getPassword() {
        // Returns the raw password; AbstractRequest.toString() is where it is masked.
        return (String) params.get(PASSWORD);
    }

    public RBAToken getOrigin() {
        return (RBAToken) params.get(ORIGIN);
    }

    public String[] getRoles() {
        // Returns the stored array itself, so a caller changing its elements changes the request's
        // roles.
        return (String[]) params.get(ROLE);
    }

}
