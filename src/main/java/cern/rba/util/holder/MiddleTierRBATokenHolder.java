package cern.rba.util.holder;

import cern.accsoft.security.rba.RBAToken;

/**
 * <code>MiddleTierRBATokenHolder</code> keeps, for the current thread of a middle-tier server, the RBA token of the
 * client on whose behalf the thread runs a remote call.
 */
public final class MiddleTierRBATokenHolder {

    private static final ThreadLocal<RBAToken> TOKEN = new ThreadLocal<RBAToken>();

    private MiddleTierRBATokenHolder() {
    }

    /**
     * Sets the token of the current thread; null is the same as {@link #clear()}.
     */
    public static void set(RBAToken token) {
        TOKEN.set(token);
    }

    /**
     * @return the token of the current thread, or null if none is set
     */
    public static RBAToken get() {
        return TOKEN.get();
    }

    /**
     * Removes the token of the current thread.
     */
    public static void clear() {
        TOKEN.remove();
    }
}
