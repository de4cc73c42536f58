package cern.accsoft.security.rba.request;

import static cern.accsoft.security.rba.request.RequestParameterType.BUILD;
import static cern.accsoft.security.rba.request.RequestParameterType.PARAMETER;
import static cern.accsoft.security.rba.request.RequestParameterType.TOKEN;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.authorization.AccessMapCommand;

/**
 * Request to build the <code>authorization maps</code> for a command (which kind of names) and its parameter (a
 * comma separated list of names), on behalf of the token of the requester.
 */
public abstract class AccessMapRequest extends AbstractRequest {

    public RBAToken getToken() {
        return (RBAToken) params.get(TOKEN);
    }

    public AccessMapCommand getCommand() {
        return (AccessMapCommand) params.get(BUILD);
    }

    public String getParameter() {
        return (String) params.get(PARAMETER);
    }
}
