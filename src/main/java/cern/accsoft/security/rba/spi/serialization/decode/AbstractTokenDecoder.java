package cern.accsoft.security.rba.spi.serialization.decode;

import cern.accsoft.security.rba.serialization.decode.SerializedTokenFields;
import cern.accsoft.security.rba.serialization.decode.TokenDecoder;

/**
 * Base of the token decoders. A decorator wraps a delegate decoder and calls its {@link #decodeImpl(byte[])}.
 */
public abstract class AbstractTokenDecoder implements TokenDecoder {

    protected final AbstractTokenDecoder delegate;

    protected AbstractTokenDecoder() {
        this(null);
    }

    protected AbstractTokenDecoder(AbstractTokenDecoder delegate) {
        this.delegate = delegate;
    }

    @Override
    public SerializedTokenFields decode(byte[] encoded) {
        return decodeImpl(encoded);
    }

    protected abstract SerializedTokenFields decodeImpl(byte[] encoded);
}
