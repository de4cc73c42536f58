package cern.accsoft.security.rba.serialization.decode;

import cern.accsoft.security.rba.response.ResponseParameterType;

import java.util.Map;

/**
 * Decodes the (Base64-decoded) answer of a server into response parameters.
 */
public interface ResponseDecoder {

    Map<ResponseParameterType, Object> decodeResponse(byte[] httpResponse);
}
