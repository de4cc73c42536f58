package cern.accsoft.security.rba.spi.request;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.authorization.AccessMapCommand;
import cern.accsoft.security.rba.request.AccessMapRequest;
import cern.accsoft.security.rba.request.RequestParameterType;

/**
 * Internal implementation of the <code>authorization map</code> request. Should not be used directly by the client code
 * but instead through the <code>AccessMapRequestBuilder</code>.
 * 
 * @see AccessMapRequestBuilder
 */
public class AccessMapRequestImpl extends AccessMapRequest {

    /**
     * Sets the user's RBA token together with its format.
     * @param token an instance of an RBAToken object
     */
    void setToken(RBAToken token) {
        this.params.put(RequestParameterType.TOKEN, token);
        this.params.put(RequestParameterType.TOKEN_FORMAT, token.getTokenFormat());
    }

    /**
     * Sets the command of the request.
     * @param command the command value
     */
    void setCommand(AccessMapCommand command) {
        this.params.put(RequestParameterType.BUILD, command);
    }

    /**
     * Sets the parameter of the request.
     * @param parameter the parameter value
     */
    void setParameter(String parameter) {
        this.params.put(RequestParameterType.PARAMETER, parameter);
    }
}
