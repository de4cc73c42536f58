package cern.accsoft.security.rba;

/**
 * The type of an RBA token. Sent to the server as its ordinal.
 */
public enum TokenType {

    /** A token for one application. */
    APPLICATION,

    /** A master token, from which application tokens are obtained. */
    MASTER;

    /**
     * @return true for a master token
     */
    public boolean isMaster() {
        return this == MASTER;
    }

    /**
     * @param index the ordinal of the type
     * @return the type with that ordinal
     * @throws IllegalArgumentException for an unknown index
     */
    public static TokenType fromIndex(int index) {
        if (index < 0 || index >= values().length) {
            throw new IllegalArgumentException("Unknown token type index: " + index);
        }
        return values()[index];
    }
}
