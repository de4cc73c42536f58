/*
 * Holds shared coder instances for common parameter types, and the private constructor keeps the
 * class from being instantiated.
 */
package cern.accsoft.logging.core.coders;

import java.io.File;
import java.util.List;

public final class Type {

    private Type() {
    }

    public static final CoderString STRING = new CoderString();
    public static final CoderTxt<Integer> INTEGER = new CoderInteger();
    public static final CoderTxt<Boolean> BOOL = new CoderBool();
    public static final CoderTxt<File> FILE = new CoderFile();
    public static final CoderTxt<Long> LONG = new CoderLong();
    /**
     * Relies on STRING being declared above, since static fields initialize in textual order;
     * declared below, it would still be null here.
     */
    public static final CoderTxt<List<String>> LIST_OF_STRINGS = new CoderList<String>(STRING, ",");

}
