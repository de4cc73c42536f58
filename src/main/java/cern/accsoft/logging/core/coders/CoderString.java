/*
 * Identity coder for text: encode and parse both return their argument unchanged, null included,
 * and baseClass reports String.
 */
package cern.accsoft.logging.core.coders;

public class CoderString implements CoderTxt<String> {

    @Override
    public String encode(String object) throws EncodingException {
        return object;
    }

    @Override
    public String parse(String string) throws ParsingException {
        return string;
    }

    @Override
    public Class<String> baseClass() {
        return String.class;
    }

}
