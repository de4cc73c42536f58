package cern.accsoft.security.rba;

/**
 * Holds the empty token, created when the class is loaded.
 */
public final class EmptyTokenHolder {

    private static RBAToken _emptyToken = null;

    static {
        try {
            _emptyToken = new RBAToken(TokenFormat.TEXT, RBAToken.EMPTY_TOKEN_ENCODED);
        } catch (TokenFormatException e) {
            // won't end up here
        }
    }

    /**
     * @return the empty token
     */
    public static RBAToken getEmptyToken() {
        return _emptyToken;
    }

}
