/*
 * Converts Long values to and from decimal text through String.valueOf and Long.valueOf; null
 * encodes as "null".
 */
package cern.accsoft.logging.core.coders;

public class CoderLong implements CoderTxt<Long> {

    @Override
    public String encode(Long object) throws EncodingException {
        return String.valueOf(object);
    }

    @Override
    public Long parse(String string) throws ParsingException {
        return Long.valueOf(string);
    }

    @Override
    public Class<Long> baseClass() {
        return Long.class;
    }

}
