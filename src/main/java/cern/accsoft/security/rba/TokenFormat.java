package cern.accsoft.security.rba;

/**
 * <p>
 * The {@link TokenFormat} enumeration contains the different formats that
 * an application token may have.
 * </p>
 * 
 */
public enum TokenFormat {

    /**
     * Token formatted as binary.
     */
    BINARY,

    /**
     * Token formatted as text.
     */
    TEXT,

    /**
     * Token formatted as a combination of text format and binary format.
     */
    COMBINED,

    /**
     * Test token format only for testing purposes.
     */
    TEST
}
