package cern.accsoft.security.rba.request;

/**
 * Request asking whether a token is authorized to perform an operation on a property of a device (or of a device
 * class). The server answers <code>true</code> or <code>false</code>.
 * 
 * @see cern.accsoft.security.rba.spi.request.AccessCheckerRequestBuilder
 */
public abstract class AccessCheckerRequest extends AbstractRequest {
}
