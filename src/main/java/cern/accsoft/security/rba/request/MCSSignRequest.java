package cern.accsoft.security.rba.request;

/**
 * Request to have the server sign a buffer (the "sausage", sent as Base64 text) with the key of the MCS role held by
 * the token. The server answers the Base64 text of the signature.
 * 
 * @see cern.accsoft.security.rba.spi.request.MCSSignRequestBuilder
 */
public abstract class MCSSignRequest extends AbstractRequest {
}
