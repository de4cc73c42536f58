package cern.accsoft.security.rba.serialization.encode;

import cern.accsoft.security.rba.request.AbstractRequest;

/**
 * Encodes a request as the body of the HTTP POST sent to the server.
 */
public interface RequestEncoder {

    String encodeRequest(AbstractRequest request);
}
