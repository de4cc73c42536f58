package cern.accsoft.security.rba.spi.serialization.decode;

import cern.accsoft.security.rba.serialization.decode.SerializedTokenFields;

/**
 * Decodes TEST tokens: they have the layout of TEXT tokens, so they go to the delegate unchanged.
 */
public class TestTokenDecoderDecorator extends AbstractTokenDecoder {

    public TestTokenDecoderDecorator(AbstractTokenDecoder decoder) {
        super(decoder);
    }

    @Override
    protected SerializedTokenFields decodeImpl(byte[] encoded) {
        return delegate.decodeImpl(encoded);
    }
}
