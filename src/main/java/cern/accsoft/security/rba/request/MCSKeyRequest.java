package cern.accsoft.security.rba.request;

/**
 * Request for the public key of an MCS role, named directly or through the property of a device (class) it protects.
 * The server answers the Base64 text of the X.509 encoded key.
 * 
 * @see cern.accsoft.security.rba.spi.request.MCSKeyRequestBuilder
 */
public abstract class MCSKeyRequest extends AbstractRequest {
}
