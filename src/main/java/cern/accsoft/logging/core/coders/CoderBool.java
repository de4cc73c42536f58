/*
 * Converts Boolean values to and from text with String.valueOf and Boolean.valueOf, so null
 * encodes as "null" and any text other than "true" in any letter case parses to false.
 */
package cern.accsoft.logging.core.coders;

public class CoderBool implements CoderTxt<Boolean> {

    @Override
    public String encode(Boolean object) throws EncodingException {
        return String.valueOf(object);
    }

    @Override
    public Boolean parse(String string) throws ParsingException {
        return Boolean.valueOf(string);
    }

    @Override
    public Class<Boolean> baseClass() {
        return Boolean.class;
    }

}
