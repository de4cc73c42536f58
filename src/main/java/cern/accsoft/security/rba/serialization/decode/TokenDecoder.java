package cern.accsoft.security.rba.serialization.decode;

/**
 * Decodes the encoded bytes of a token of one format into its fields.
 */
public interface TokenDecoder {

    /**
     * @param encoded the encoded token
     * @return the decoded fields
     */
    SerializedTokenFields decode(byte[] encoded);
}
