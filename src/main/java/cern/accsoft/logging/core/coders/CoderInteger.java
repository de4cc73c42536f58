/*
 * Converts Integer values to and from decimal text; encoding null gives "null", and parse relies
 * on Integer.valueOf, which throws NumberFormatException for text such as "1.5" or "abc".
 */
package cern.accsoft.logging.core.coders;

public class CoderInteger implements CoderTxt<Integer> {

    @Override
    public String encode(Integer object) throws EncodingException {
        return String.valueOf(object);
    }

    @Override
    public Integer parse(String string) throws ParsingException {
        return Integer.valueOf(string);
    }

    @Override
    public Class<Integer> baseClass() {
        return Integer.class;
    }

}
