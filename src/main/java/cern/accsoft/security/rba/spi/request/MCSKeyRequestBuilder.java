package cern.accsoft.security.rba.spi.request;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.request.MCSKeyRequest;
import cern.accsoft.security.rba.request.RequestBuilder;
import cern.accsoft.security.rba.request.RequestParameterType;

import java.util.Map;

/**
 * Builder of the <code>MCS public key</code> request. The key is that of an MCS role, given either by its name or by
 * the device class, device and property it protects.
 */
public class MCSKeyRequestBuilder extends RequestBuilder<MCSKeyRequest> {

    /** The suffix of the MCS key servlet */
    private static final String MCS_KEY_SERVLET_SUFFIX = "MCSKeyServlet";

    private MCSKeyRequestBuilder() {
        super(new MCSKeyRequestImpl());
        setServletSuffix(MCS_KEY_SERVLET_SUFFIX);
    }

    public static MCSKeyRequestBuilder newInstance() {
        return new MCSKeyRequestBuilder();
    }

    /**
     * @return the request ready for invocation
     * @throws IllegalArgumentException if neither the MCS role nor the device class and property are given
     */
    @Override
    public MCSKeyRequest buildRequest() {
        Map<RequestParameterType, Object> params = request.getParameters();
        Assert.isTrue(params.containsKey(RequestParameterType.MCS_ROLE)
                || (params.containsKey(RequestParameterType.CLASS) && params.containsKey(RequestParameterType.PROPERTY)),
                "Either the MCS role or the device class and property must be given");
        return super.buildRequest();
    }

    public MCSKeyRequestBuilder setDeviceClass(String className) {
        ((MCSKeyRequestImpl) request).put(RequestParameterType.CLASS, className);
        return this;
    }

    public MCSKeyRequestBuilder setDevice(String device) {
        ((MCSKeyRequestImpl) request).put(RequestParameterType.DEVICE, device);
        return this;
    }

    public MCSKeyRequestBuilder setProperty(String property) {
        ((MCSKeyRequestImpl) request).put(RequestParameterType.PROPERTY, property);
        return this;
    }

    public MCSKeyRequestBuilder setMCSRole(String mcsRole) {
        ((MCSKeyRequestImpl) request).put(RequestParameterType.MCS_ROLE, mcsRole);
        return this;
    }

    /**
     * The request filled by this builder; a null value leaves the parameter out.
     */
    private static class MCSKeyRequestImpl extends MCSKeyRequest {

        void put(RequestParameterType type, Object value) {
            if (value == null) {
                params.remove(type);
            } else {
                params.put(type, value);
            }
        }
    }
}
