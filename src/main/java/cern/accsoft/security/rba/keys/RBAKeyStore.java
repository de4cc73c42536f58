package cern.accsoft.security.rba.keys;

import cern.accsoft.security.rba.spi.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The public keys of the RBA servers: they verify the signatures of tokens and are the trust store of https
 * connections. They are read, on each call, from a file of X.509 certificates (PEM or DER): the file named by the
 * system property {@value #KEYSTORE_PROPERTY}, else the user keystore of {@link Configuration#getUserKeystore()}.
 */
public final class RBAKeyStore {

    /** System property naming the certificate file. */
    public static final String KEYSTORE_PROPERTY = "rbac.keystore";

    private RBAKeyStore() {
    }

    /**
     * @return a key store holding the certificates of the servers as trusted entries
     * @throws GeneralSecurityException if the file is missing or holds no certificate
     * @throws IOException if the file can't be read
     */
    public static KeyStore getPublicKeyStore() throws GeneralSecurityException, IOException {
        String path = System.getProperty(KEYSTORE_PROPERTY);
        if (path == null) {
            path = Configuration.getInstance().getUserKeystore();
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new KeyStoreException("RBA public key file not found: " + path + " (set -D" + KEYSTORE_PROPERTY + ")");
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        InputStream in = new FileInputStream(file);
        try {
            int i = 0;
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                store.setCertificateEntry("rba-server-" + i++, cert);
            }
        } finally {
            in.close();
        }
        if (store.size() == 0) {
            throw new KeyStoreException("No certificate in RBA public key file: " + path);
        }
        return store;
    }

    /**
     * @return the public keys of the certificates of {@link #getPublicKeyStore()}
     * @throws GeneralSecurityException if the file is missing or holds no certificate
     * @throws IOException if the file can't be read
     */
    public static PublicKey[] getPublicKeys() throws GeneralSecurityException, IOException {
        KeyStore store = getPublicKeyStore();
        List<PublicKey> keys = new ArrayList<PublicKey>();
        for (String alias : Collections.list(store.aliases())) {
            keys.add(store.getCertificate(alias).getPublicKey());
        }
        return keys.toArray(new PublicKey[keys.size()]);
    }
}
