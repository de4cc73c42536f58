/*
 * Builds a URL query string from a request's parameters. encodeRequest copies the parameters, adds
 * the application id and writes each entry as name=value, with entries joined by '&'. Each value
 * is converted by its runtime type. String arrays repeat the name for each element, while byte
 * arrays and strings are URL-encoded as UTF-8 text. Token types become their ordinal, and tokens
 * are Base64-encoded before URL encoding.
 */
package cern.accsoft.security.rba.spi.serialization.encode;

import cern.accsoft.commons.util.proc.ProcUtils;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.TokenType;
import cern.accsoft.security.rba.request.AbstractRequest;
import cern.accsoft.security.rba.request.RequestParameterType;
import cern.accsoft.security.rba.serialization.encode.RequestEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class RequestEncoderImpl implements RequestEncoder {

    /**
     * Read once when the class loads, then added to every request.
     */
    private static final String APP_ID = ProcUtils.getOfficialApplicationId();
    
    @Override
    public String encodeRequest(AbstractRequest request) {
        StringBuilder builder = new StringBuilder();

        /* add the application id */
        Map<RequestParameterType, Object> params = new HashMap<RequestParameterType, Object>(request.getParameters());
        // Working on a copy leaves the request's own map unchanged; put replaces any
        // APPLICATION_ID the request already held.
        params.put(RequestParameterType.APPLICATION_ID, APP_ID);

        // HashMap iteration order is not defined, so the parameter order in the output can vary.
        Iterator<Map.Entry<RequestParameterType, Object>> it = params.entrySet().iterator();
        while (it.hasNext()) {

            try {
                Map.Entry<RequestParameterType, Object> entry = it.next();
                Object value = entry.getValue();
                builder.append(entry.getKey().getName() + "=");
                if (value instanceof String[]) {
                    String[] values = (String[]) value;
                    for (int i = 0; i < values.length; i++) {
                        builder.append(URLEncoder.encode(values[i], "UTF-8"));
                        // For the values a and b under name r, this writes r=a&r=b; an empty array
                        // leaves only r=.
                        if (i < values.length - 1) {
                            builder.append("&" + entry.getKey().getName() + "=");
                        }
                    }
                } else if (value instanceof byte[]) {// assumed UTF-8 encoded bytes
                    builder.append(URLEncoder.encode(new String((byte[]) value, "UTF-8"), "UTF-8"));
                } else if (value instanceof String) {
                    builder.append(URLEncoder.encode((String) value, "UTF-8"));
                } else if (value instanceof TokenType) {
                    // The ordinal follows the declaration order of TokenType, so reordering its
                    // constants changes what is sent.
                    builder.append(((TokenType) value).ordinal());
                } else if (value instanceof RBAToken) {
                    byte[] bytes = Base64.encodeBase64(((RBAToken) value).getEncoded());
                    builder.append(URLEncoder.encode(new String(bytes, "UTF-8"), "UTF-8"));
                } else {
                    // Other values, such as numbers, go through toString without URL encoding; a
                    // null value appends the text null.
                    builder.append(value);
                }

                // A separator is written only between entries, so the result has no trailing '&'.
                if (it.hasNext()) {
                    builder.append("&");
                }
            } catch (UnsupportedEncodingException uee) {// never happens
                throw new RuntimeException(uee);
            }
        }

        return builder.toString();
    }
}
