package cern.rba.util;

import cern.accsoft.security.rba.RBAToken;
import cern.rba.util.lookup.RbaTokenLookup;

/**
 * <code>RBAUtils</code> tells who acts: the user and the host of the token {@link RbaTokenLookup#findRbaToken()}
 * finds.
 */
public final class RBAUtils {

    private RBAUtils() {
    }

    /**
     * @return the user name of the token, or null if there is no token or it is empty
     */
    public static String getUserName() {
        RBAToken token = RbaTokenLookup.findRbaToken();
        return token == null || token.isEmpty() ? null : token.getUser().getName();
    }

    /**
     * @return the name of the host the token was issued to, or null if there is no token or it is empty
     */
    public static String getHostName() {
        RBAToken token = RbaTokenLookup.findRbaToken();
        return token == null || token.isEmpty() ? null : token.getLocation().getName();
    }
}
