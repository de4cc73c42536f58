/*
 * Converts files to and from text: encoding gives the path string of the File, and parsing builds
 * a new File from a string.
 */
package cern.accsoft.logging.core.coders;

import java.io.File;

public class CoderFile implements CoderTxt<File> {

    @Override
    public String encode(File object) throws EncodingException {
        // A null file throws NullPointerException, and a relative path stays relative.
        return object.getPath();
    }

    @Override
    public File parse(String string) throws ParsingException {
        return new File(string);
    }

    @Override
    public Class<File> baseClass() {
        return File.class;
    }

}
