/*
 * Stand-in for the CMW serializer (cern.cmw.serializer.Serializer, not the real library): a tagged, typed text
 * format written from its callers (token bodies, server responses). The real wire format is not known; this one is
 * shared by the client and the authentication server stand-in. Each entry is one line:
 *
 *   TAG TYPE LENGTH:VALUE\n
 *
 * TYPE is bool, byte, int, long, string, byte[], int[] or string[]; LENGTH counts the characters of VALUE, so values
 * may hold any character. byte[] values are hex (arbitrary bytes survive a trip through UTF-8 text), int[] values
 * are comma separated, string[] values are a run of LENGTH:TEXT items.
 */
package cern.cmw.serializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Serializer {

    private static final String BOOL = "bool";
    private static final String BYTE = "byte";
    private static final String INT = "int";
    private static final String LONG = "long";
    private static final String STRING = "string";
    private static final String BYTES = "byte[]";
    private static final String INTS = "int[]";
    private static final String STRINGS = "string[]";

    /** tag -> {type, value text}, in the order appended or read */
    private final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();

    /**
     * An empty serializer to append to.
     */
    public Serializer() {
    }

    /**
     * Reads a serialized text.
     * 
     * @param text the text made by {@link #serialize()}
     * @throws IllegalArgumentException if the text is not in this format
     */
    public Serializer(String text) {
        int pos = 0;
        while (pos < text.length()) {
            int tagEnd = indexOf(text, ' ', pos);
            int typeEnd = indexOf(text, ' ', tagEnd + 1);
            String[] value = new String[1];
            int end = readItem(text, typeEnd + 1, value);
            if (end >= text.length() || text.charAt(end) != '\n') {
                throw new IllegalArgumentException("Serialized entry not ended by a new line at " + end);
            }
            entries.put(text.substring(pos, tagEnd), new String[] { text.substring(tagEnd + 1, typeEnd), value[0] });
            pos = end + 1;
        }
    }

    public void append(String tag, boolean value) {
        put(tag, BOOL, String.valueOf(value));
    }

    public void append(String tag, byte value) {
        put(tag, BYTE, String.valueOf(value));
    }

    public void append(String tag, int value) {
        put(tag, INT, String.valueOf(value));
    }

    public void append(String tag, long value) {
        put(tag, LONG, String.valueOf(value));
    }

    public void append(String tag, String value) {
        put(tag, STRING, value);
    }

    public void appendArray(String tag, byte[] value) {
        StringBuilder hex = new StringBuilder(value.length * 2);
        for (byte b : value) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        put(tag, BYTES, hex.toString());
    }

    public void appendArray(String tag, int[] value) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            text.append(i == 0 ? "" : ",").append(value[i]);
        }
        put(tag, INTS, text.toString());
    }

    public void appendArray(String tag, String[] value) {
        StringBuilder text = new StringBuilder();
        for (String item : value) {
            text.append(item.length()).append(':').append(item);
        }
        put(tag, STRINGS, text.toString());
    }

    /**
     * @return the text of all entries, readable by {@link #Serializer(String)}
     */
    public String serialize() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String[]> entry : entries.entrySet()) {
            String[] typeAndValue = entry.getValue();
            text.append(entry.getKey()).append(' ').append(typeAndValue[0]).append(' ');
            text.append(typeAndValue[1].length()).append(':').append(typeAndValue[1]).append('\n');
        }
        return text.toString();
    }

    /**
     * @return the tags, in the order of the text
     */
    public Set<String> getTags() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public boolean exists(String tag) {
        return entries.containsKey(tag);
    }

    public boolean getBool(String tag) {
        String value = get(tag, BOOL);
        if (!value.equals("true") && !value.equals("false")) {
            throw new IllegalArgumentException("Not a boolean in '" + tag + "': " + value);
        }
        return Boolean.parseBoolean(value);
    }

    public byte getByte(String tag) {
        return Byte.parseByte(get(tag, BYTE));
    }

    public int getInt(String tag) {
        return Integer.parseInt(get(tag, INT));
    }

    public long getLong(String tag) {
        return Long.parseLong(get(tag, LONG));
    }

    public String getString(String tag) {
        return get(tag, STRING);
    }

    public byte[] getByteArray(String tag) {
        String hex = get(tag, BYTES);
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length in '" + tag + "'");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public int[] getIntArray(String tag) {
        String text = get(tag, INTS);
        if (text.isEmpty()) {
            return new int[0];
        }
        String[] items = text.split(",", -1);
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = Integer.parseInt(items[i]);
        }
        return values;
    }

    public String[] getStringArray(String tag) {
        String text = get(tag, STRINGS);
        List<String> items = new ArrayList<String>();
        String[] item = new String[1];
        for (int pos = 0; pos < text.length();) {
            pos = readItem(text, pos, item);
            items.add(item[0]);
        }
        return items.toArray(new String[items.size()]);
    }

    private void put(String tag, String type, String value) {
        if (tag.isEmpty() || tag.indexOf(' ') >= 0 || tag.indexOf('\n') >= 0) {
            throw new IllegalArgumentException("Bad tag: '" + tag + "'");
        }
        entries.put(tag, new String[] { type, value });
    }

    private String get(String tag, String type) {
        String[] typeAndValue = entries.get(tag);
        if (typeAndValue == null) {
            throw new IllegalArgumentException("No entry '" + tag + "'");
        }
        if (!typeAndValue[0].equals(type)) {
            throw new IllegalArgumentException("Entry '" + tag + "' is " + typeAndValue[0] + ", not " + type);
        }
        return typeAndValue[1];
    }

    /** Reads LENGTH:TEXT at pos into item[0]; returns the position after it. */
    private static int readItem(String text, int pos, String[] item) {
        int colon = indexOf(text, ':', pos);
        int length;
        try {
            length = Integer.parseInt(text.substring(pos, colon));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad length at " + pos, e);
        }
        if (length < 0 || colon + 1 + length > text.length()) {
            throw new IllegalArgumentException("Bad length at " + pos + ": " + length);
        }
        item[0] = text.substring(colon + 1, colon + 1 + length);
        return colon + 1 + length;
    }

    private static int indexOf(String text, char c, int from) {
        int index = text.indexOf(c, from);
        if (index < 0) {
            throw new IllegalArgumentException("Missing '" + c + "' after " + from);
        }
        return index;
    }
}
