package cern.accsoft.security.rba.spi.login;

import cern.accsoft.security.rba.spi.Configuration;

import java.io.File;

/**
 * The token cache file of the user on this host ({@link Configuration#getTokenCache()}).
 */
public final class TokenCache {

    private TokenCache() {
    }

    /**
     * Deletes the cache file, if there is one.
     */
    public static void clear() {
        File file = new File(Configuration.getInstance().getTokenCache());
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("Can't delete the RBA token cache " + file);
        }
    }
}
