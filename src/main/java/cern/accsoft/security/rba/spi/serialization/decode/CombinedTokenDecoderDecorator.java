/*
 * Strips a combined token down to its trailing new-format part and hands that part to a wrapped
 * decoder. decodeImpl passes the input through extractTextToken and then calls the inherited
 * delegate's decodeImpl on the result. When TokenSerialization reports the combined format,
 * extractTextToken reads the size field after the prefix, skips an old token of that size and
 * copies the rest. Any other input goes to the delegate unchanged.
 */
package cern.accsoft.security.rba.spi.serialization.decode;

import cern.accsoft.security.rba.serialization.TokenSerialization;
import cern.accsoft.security.rba.serialization.decode.SerializedTokenFields;

public class CombinedTokenDecoderDecorator extends AbstractTokenDecoder {

    /**
     * The wrapped decoder goes to the superclass, and decodeImpl reaches it through the inherited
     * delegate field.
     */
    public CombinedTokenDecoderDecorator(AbstractTokenDecoder decoder) {
        super(decoder);
    }

    @Override
    protected SerializedTokenFields decodeImpl(byte[] encoded) {
        return delegate.decodeImpl(extractTextToken(encoded));
    }
    
    // Combined layout: prefix, 4-byte size of the old token, old token, new token
    private byte[] extractTextToken(byte[] encoded){
        if (TokenSerialization.isCombinedFormat(encoded)) {
            int prefixLength = TokenSerialization.COMBINED_TOKEN_PREFIX.length();
            byte[] oldTokenSizeBytes = new byte[TokenSerialization.TOKEN_LENGTH_SIZE];
            // The size field must be fully present before it is copied, otherwise arraycopy would
            // fail on a short input.
            if (encoded.length < prefixLength + oldTokenSizeBytes.length) {
                throw new IllegalArgumentException("Combined token is too short");
            }
            System.arraycopy(encoded, prefixLength, oldTokenSizeBytes, 0, oldTokenSizeBytes.length);
            int oldTokenSize = TokenSerialization.toInt(oldTokenSizeBytes);
            // A negative size, or one larger than the bytes left after the size field, is rejected
            // here; otherwise the new-token array length below would go negative or the copy would
            // run past the end.
            if (oldTokenSize < 0 || oldTokenSize > encoded.length - prefixLength - oldTokenSizeBytes.length) {
                throw new IllegalArgumentException("Invalid old token size in combined token: " + oldTokenSize);
            }
            // With the 8-byte prefix, 4 size bytes and a 20-byte old token, a 52-byte input yields a
            // 20-byte new token.
            byte[] newToken = new byte[encoded.length - prefixLength - oldTokenSizeBytes.length - oldTokenSize];
            System.arraycopy(encoded, prefixLength + oldTokenSizeBytes.length + oldTokenSize, newToken, 0,
                    newToken.length);
            return newToken;
        }

        // Input that is not in the combined format is passed through as is.
        return encoded;
    }
    
    
}
