package cern.accsoft.security.rba.spi.request;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.request.MCSSignRequest;
import cern.accsoft.security.rba.request.RequestBuilder;
import cern.accsoft.security.rba.request.RequestParameterType;

import java.util.Map;

/**
 * Builder of the <code>MCS signing</code> request: the server signs the buffer with the key of the MCS role that the
 * token holds.
 */
public class MCSSignRequestBuilder extends RequestBuilder<MCSSignRequest> {

    /** The suffix of the MCS signing servlet */
    private static final String MCS_SIGN_SERVLET_SUFFIX = "MCSSignServlet";

    private MCSSignRequestBuilder() {
        super(new MCSSignRequestImpl());
        setServletSuffix(MCS_SIGN_SERVLET_SUFFIX);
    }

    public static MCSSignRequestBuilder newInstance() {
        return new MCSSignRequestBuilder();
    }

    /**
     * @return the request ready for invocation
     * @throws IllegalArgumentException if the token or the buffer is missing
     */
    @Override
    public MCSSignRequest buildRequest() {
        Map<RequestParameterType, Object> params = request.getParameters();
        Assert.notNull(params.get(RequestParameterType.TOKEN), "Token is null");
        Assert.notNull(params.get(RequestParameterType.SIGN_BUFFER), "Sign buffer is null");
        return super.buildRequest();
    }

    /**
     * Sets the token of the signer, together with its format.
     */
    public MCSSignRequestBuilder setToken(RBAToken token) {
        ((MCSSignRequestImpl) request).put(RequestParameterType.TOKEN, token);
        ((MCSSignRequestImpl) request).put(RequestParameterType.TOKEN_FORMAT, token == null ? null : token.getTokenFormat());
        return this;
    }

    /**
     * @param signBuffer the buffer to sign, as (UTF-8) text: the Base64 encoding of the bytes
     */
    public MCSSignRequestBuilder setSignBuffer(byte[] signBuffer) {
        ((MCSSignRequestImpl) request).put(RequestParameterType.SIGN_BUFFER, signBuffer);
        return this;
    }

    /**
     * The request filled by this builder; a null value leaves the parameter out.
     */
    private static class MCSSignRequestImpl extends MCSSignRequest {

        void put(RequestParameterType type, Object value) {
            if (value == null) {
                params.remove(type);
            } else {
                params.put(type, value);
            }
        }
    }
}
