package cern.accsoft.security.rba.keys;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name: the RBA servers are trusted through the certificates of {@link RBAKeyStore}, not
 * through their host names.
 */
public final class UniversalHostnameVerifier implements HostnameVerifier {

    private static final UniversalHostnameVerifier INSTANCE = new UniversalHostnameVerifier();

    private UniversalHostnameVerifier() {
    }

    public static UniversalHostnameVerifier getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
