/*
 * Rejects every binary-format token: decodeImpl always throws a RuntimeException, so this format
 * never yields any fields.
 */
package cern.accsoft.security.rba.spi.serialization.decode;

import cern.accsoft.security.rba.serialization.decode.SerializedTokenFields;

public class BinaryTokenDecoder extends AbstractTokenDecoder {

    @Override
    protected SerializedTokenFields decodeImpl(byte[] encoded) {
        throw new RuntimeException("BINARY token format is not supported anymore");
    }

}
