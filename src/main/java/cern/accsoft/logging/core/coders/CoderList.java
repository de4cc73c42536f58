/*
 * Encodes a list as its elements' encodings joined by a separator, using the wrapped element coder
 * for each item, and parses text back by splitting it and decoding each piece with the same coder.
 * An element whose text contains a separator character is split apart on parsing.
 */
package cern.accsoft.logging.core.coders;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CoderList<T> implements CoderTxt<List<T>> {

    private final CoderTxt<T> coder;
    private final String separator;

    public CoderList(CoderTxt<T> coder, String separator) {
        this.coder = coder;
        this.separator = separator;
    }

    @Override
    public String encode(List<T> object) throws EncodingException {
        // Size times 20 is only an initial capacity; the builder grows as needed.
        StringBuilder builder = new StringBuilder(object.size() * 20);
        for (T obj : object) {
            // A separator is added whenever the builder already holds text, so ["a", "b"] with ","
            // encodes as "a,b" and an empty list as "".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(coder.encode(obj));
        }
        return builder.toString();
    }

    @Override
    public List<T> parse(String string) throws ParsingException {
        // StringTokenizer treats each character of the separator as a delimiter and returns no
        // empty tokens, so "a,,b" with "," parses to [a, b] and "" to an empty list.
        StringTokenizer tokenizer = new StringTokenizer(string, separator, false);
        List<T> ret = new ArrayList<T>();
        while (tokenizer.hasMoreTokens()) {
            ret.add(coder.parse(tokenizer.nextToken()));
        }
        return ret;
    }

    /**
     * List.class cannot carry the element type, so every element type gets the same raw List class
     * back through the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<List<T>> baseClass() {
        // just return a raw type
        return (Class<List<T>>) (Class<?>) List.class;
    }

}
