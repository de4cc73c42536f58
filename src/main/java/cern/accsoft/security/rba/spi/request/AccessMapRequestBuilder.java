package cern.accsoft.security.rba.spi.request;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.authorization.AccessMapCommand;
import cern.accsoft.security.rba.request.AccessMapRequest;
import cern.accsoft.security.rba.request.RequestBuilder;

/**
 * Implementation of the <code>authorization map</code> request builder.
 */
public class AccessMapRequestBuilder extends RequestBuilder<AccessMapRequest> {

    /** The default suffix of the access map request servlet */
    private static final String ACCESS_MAP_SERVLET_SUFFIX = "MapServlet";

    /** The default value of the verbose flag */
    private static boolean DEFAULT_VERBOSE = false;

    /**
     * Default private constructor.
     */
    private AccessMapRequestBuilder() {
        super(new AccessMapRequestImpl());
        setServletSuffix(ACCESS_MAP_SERVLET_SUFFIX);
        setVerbose(DEFAULT_VERBOSE);
    }

    /**
     * A static factory method that creates a new instance of the
     * <code>authorization map</code> request.
     * 
     * @return authorization map request new instance
     */
    public static AccessMapRequestBuilder newInstance() {
        return new AccessMapRequestBuilder();
    }

    /**
     * Builds the request with the specified settings.
     * @return the request ready for invocation
     */
    @Override
    public AccessMapRequest buildRequest() {
        Assert.notNull(request.getToken(), "Token is null");
        Assert.notNull(request.getCommand(), "Command is null");
        Assert.notNull(request.getParameter(), "Parameter name is null");
        return super.buildRequest();
    }

    /**
     * Sets the RBA token requesting the <code>authorization map</code>.
     * @param token the token value
     * @return this builder
     */
    public AccessMapRequestBuilder setToken(RBAToken token) {
        ((AccessMapRequestImpl) request).setToken(token);
        return this;
    }

    /**
     * Sets the <code>authorization map</code> building command that determine the type of
     * information that will be provided in the result.
     * @param command the information type that will be included in the map
     * @return this builder
     */
    public AccessMapRequestBuilder setCommand(AccessMapCommand command) {
        ((AccessMapRequestImpl) request).setCommand(command);
        return this;
    }

    /**
     * Sets the name of the parameter of the <code>authorization map</code> command.
     * @param parameter the name of the parameter
     * @return this builder
     */
    public AccessMapRequestBuilder setParameter(String parameter) {
        ((AccessMapRequestImpl) request).setParameter(parameter);
        return this;
    }

}
