package cern.accsoft.security.rba.spi.request;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.request.AccessCheckerRequest;
import cern.accsoft.security.rba.request.RequestBuilder;
import cern.accsoft.security.rba.request.RequestParameterType;

import java.util.Map;

/**
 * Builder of the <code>access check</code> request: may the token perform the operation on the property of the
 * device (or, with an empty device name, of the device class)?
 */
public class AccessCheckerRequestBuilder extends RequestBuilder<AccessCheckerRequest> {

    /** The suffix of the access check servlet */
    private static final String ACCESS_CHECKER_SERVLET_SUFFIX = "AccessCheckerServlet";

    private AccessCheckerRequestBuilder() {
        super(new AccessCheckerRequestImpl());
        setServletSuffix(ACCESS_CHECKER_SERVLET_SUFFIX);
    }

    public static AccessCheckerRequestBuilder newInstance() {
        return new AccessCheckerRequestBuilder();
    }

    /**
     * @return the request ready for invocation
     * @throws IllegalArgumentException if the token, device class, property or operation is missing
     */
    @Override
    public AccessCheckerRequest buildRequest() {
        Map<RequestParameterType, Object> params = request.getParameters();
        Assert.notNull(params.get(RequestParameterType.TOKEN), "Token is null");
        Assert.notNull(params.get(RequestParameterType.CLASS), "Device class name is null");
        Assert.notNull(params.get(RequestParameterType.PROPERTY), "Property name is null");
        Assert.notNull(params.get(RequestParameterType.OPERATION), "Operation name is null");
        return super.buildRequest();
    }

    /**
     * Sets the token to check, together with its format.
     */
    public AccessCheckerRequestBuilder setToken(RBAToken token) {
        put(RequestParameterType.TOKEN, token);
        put(RequestParameterType.TOKEN_FORMAT, token == null ? null : token.getTokenFormat());
        return this;
    }

    public AccessCheckerRequestBuilder setDeviceClass(String className) {
        put(RequestParameterType.CLASS, className);
        return this;
    }

    /**
     * @param device the device name; empty (or null) to check the device class as a whole
     */
    public AccessCheckerRequestBuilder setDevice(String device) {
        put(RequestParameterType.DEVICE, device);
        return this;
    }

    public AccessCheckerRequestBuilder setProperty(String property) {
        put(RequestParameterType.PROPERTY, property);
        return this;
    }

    /**
     * @param operation the operation name, e.g. <code>get</code>, <code>set</code> or <code>monitor</code>
     */
    public AccessCheckerRequestBuilder setOperation(String operation) {
        put(RequestParameterType.OPERATION, operation);
        return this;
    }

    private void put(RequestParameterType type, Object value) {
        ((AccessCheckerRequestImpl) request).put(type, value);
    }

    /**
     * The request filled by this builder; a null value leaves the parameter out.
     */
    private static class AccessCheckerRequestImpl extends AccessCheckerRequest {

        void put(RequestParameterType type, Object value) {
            if (value == null) {
                params.remove(type);
            } else {
                params.put(type, value);
            }
        }
    }
}
