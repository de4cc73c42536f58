/*
 * Turns a server response body into a map keyed by parameter type. Each tag the Serializer lists
 * is mapped to a ResponseParameterType, and its value is read in a form chosen by that type. The
 * result keeps the tags in the order they were listed and is returned read-only.
 */
package cern.accsoft.security.rba.spi.serialization.decode;

import cern.accsoft.security.rba.response.ResponseParameterType;
import cern.accsoft.security.rba.response.ResponseStatus;
import cern.accsoft.security.rba.serialization.decode.ResponseDecoder;
import cern.cmw.serializer.Serializer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResponseDecoderImpl implements ResponseDecoder {

    @Override
    public Map<ResponseParameterType, Object> decodeResponse(byte[] httpResponse) {
        // The response bytes are UTF-8 text, as the server writes them (whatever the platform charset).
        Serializer serializer = new Serializer(new String(httpResponse, StandardCharsets.UTF_8));
        Map<ResponseParameterType, Object> params = new LinkedHashMap<ResponseParameterType, Object>();
        for (String tag : serializer.getTags()) {
            ResponseParameterType type = ResponseParameterType.fromString(tag);
            Object value = null;
            // STATUS is turned into a ResponseStatus, PROCESS_TIME is read as an int, and every
            // other type keeps the raw string.
            switch (type) {
            case STATUS:
                value = ResponseStatus.fromString(serializer.getString(tag));
                break;
            case PROCESS_TIME:
                value = serializer.getInt(tag);
                break;
            default:
                value = serializer.getString(tag);
                break;
            }
            // If two tags map to the same type, the later value replaces the earlier one but keeps
            // the earlier position.
            params.put(type, value);
        }
        return Collections.unmodifiableMap(params);
    }
}
