package cern.accsoft.security.rba;

import cern.accsoft.security.rba.authorization.AccessChecker;
import cern.accsoft.security.rba.authorization.AccessException;
import cern.accsoft.security.rba.request.MCSKeyRequest;
import cern.accsoft.security.rba.request.MCSSignRequest;
import cern.accsoft.security.rba.request.ServerRequestInvoker;
import cern.accsoft.security.rba.spi.Configuration;
import cern.accsoft.security.rba.spi.request.MCSKeyRequestBuilder;
import cern.accsoft.security.rba.spi.request.MCSSignRequestBuilder;
import cern.accsoft.security.rba.spi.request.ServerRequestInvokerImpl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MCS {

    private static final Log LOGGER = LogFactory.getLog(MCS.class);

    private final KeyFactory keyFac;
    private final ServerRequestInvoker requestInvoker;

    public MCS() {
        this.requestInvoker = new ServerRequestInvokerImpl();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("MCS-Client: rbac.setup = '" + Configuration.getInstance().getRuntimeSetup() + "'");
        }

        try {
            keyFac = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Can't initialize key generator", e);
        }
    }

    @Deprecated
    public MCS(final String confName) throws MCSException {
        this();
    }

    /**
     * Checks whether the <code>token</code> is authorized to use the <code>property</code> of the device
     * <code>devicename</code> of deviceclass <code>classname</code>.
     * 
     * @param token
     *            the token to check
     * @param classname
     *            a valid Deviceclassname
     * @param devicename
     *            a valid Devicename
     * @param property
     *            a valid Propertyname
     * @return <code>true</code> if the <code>token</code> is authorized to use the property.
     * @throws AccessException
     *             if an error occurs while checking if the access was granted
     */
    public boolean isAuthorized(final RBAToken token, final String classname, final String devicename, final String property) throws AccessException {
        /* create a new checker */
        AccessChecker checker = new AccessChecker();
        /* it is always a set that shall be checked in this case */
        return checker.isAuthorized(token, classname, devicename, property, "set");
    }

    /**
     * Has the server sign <code>sausage</code> on behalf of <code>token</code> and returns the signature.
     *
     * @param token
     *            a <code>RBAToken</code>, to be given
     * @param sausage
     *            the bytes to sign
     * @return signature of the sausage
     * @throws MCSException
     *             If a problem occurs
     */
    public byte[] sign(final RBAToken token, final byte[] sausage) throws MCSException {

        // create request builder
        MCSSignRequestBuilder requestBuilder = MCSSignRequestBuilder.newInstance();

        // specify callers token
        requestBuilder.setToken(token);

        // sausage is transfered as encoded (textual) byte array
        requestBuilder.setSignBuffer(Base64.encodeBase64(sausage));

        // build request
        MCSSignRequest request = requestBuilder.buildRequest();

        byte[] encoded;
        try {
            // invoke request on server
            encoded = this.requestInvoker.invokeRequest(request);
            // result received is in textual format, decode to get back signed sausage
            return Base64.decodeBase64(encoded);
        } catch (Exception ex) {
            LOGGER.error(ex);
            throw new MCSException(ex);
        }
    }

    /**
     * compares <code>signature</code> with the <code>sausage</code>-bytes using the public key <code>pub</code>.
     *
     * @param sausage
     *            the signed bytes
     * @param signature
     *            the signature bytes that shall be checked
     * @param pub
     *            public key
     * @return <code>true</code> if the signature belongs to the sausage
     * @throws GeneralSecurityException
     */
    public boolean verify(final byte[] sausage, final byte[] signature, final PublicKey pub) throws GeneralSecurityException {
        Signature sig = java.security.Signature.getInstance("SHA1withRSA");
        sig.initVerify(pub);
        sig.update(sausage, 0, sausage.length);
        return sig.verify(signature);
    }

    /**
     * returns the public key of the MCS for the <code>property</code> of the device <code>deviceName</code> of the
     * device-class <code>className</code>.
     *
     * @param className
     *            name of requested device-class
     * @param deviceName
     *            name of requested device
     * @param property
     *            name of requested property
     *
     * @return a public RSA key
     * @throws IOException
     * @throws MCSException
     */
    public PublicKey getMCSPublicKey(final String className, final String deviceName, final String property) throws MCSException, IOException {
        MCSKeyRequestBuilder requestBuilder = MCSKeyRequestBuilder.newInstance();
        requestBuilder.setDeviceClass(className);
        requestBuilder.setDevice(deviceName);
        requestBuilder.setProperty(property);

        // build request
        MCSKeyRequest request = requestBuilder.buildRequest();

        return getMCSPublicKeyImpl(request);
    }

    /**
     * returns the public key of the MCS for the given MCS role.
     *
     * @param mcsRole
     *            name of requested MCS role
     *
     * @return a public RSA key
     * @throws MCSException
     */
    public PublicKey getMCSPublicKey(final String mcsRole) throws MCSException {
        MCSKeyRequestBuilder requestBuilder = MCSKeyRequestBuilder.newInstance();
        requestBuilder.setMCSRole(mcsRole);

        // build request
        MCSKeyRequest request = requestBuilder.buildRequest();

        return getMCSPublicKeyImpl(request);
    }

    private PublicKey getMCSPublicKeyImpl(final MCSKeyRequest request) throws MCSException {
        byte[] encoded;
        try {
            // invoke request on server
            encoded = this.requestInvoker.invokeRequest(request);
            // result received is in textual format, decode to get back the X.509 encoded key
            byte[] pubKey = Base64.decodeBase64(encoded);
            return keyFac.generatePublic(new X509EncodedKeySpec(pubKey));
        } catch (Exception ex) {
            LOGGER.error(ex);
            throw new MCSException(ex);
        }

    }
}
