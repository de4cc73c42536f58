package cern.rba.util.test;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.TokenFormatException;
import cern.accsoft.security.rba.serialization.TokenSerialization;
import cern.accsoft.security.rba.spi.Constants;
import cern.cmw.serializer.Serializer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>TestTokenBuilder</code> helps to create valid RBA {@link RBAToken}s in the test format that can be used
 * for testing purposes. The helper introduces a builder pattern, through which the produced tokens can be customized to
 * contain different properties and roles.
 *
 */
public final class TestTokenBuilder {

    /** Class logger */
    private static final Log LOGGER = LogFactory.getLog(TestTokenBuilder.class);

    private static final Random random = new SecureRandom();

    private static final String DEFAULT_USER = "rbaguest";
    private static final String DEFAULT_APPLICATION = "DefaultApplication";
    private static final String DEFAULT_LOCATION = "DefaultLocation";

    /** The key pair used to sign the test tokens */
    private KeyPair generatedKeyPair;

    /** The default token lifetime is 480 seconds */
    private int lifeTime = 480;
    /** The default username is <i>rbaguest</i> */
    private String username = DEFAULT_USER;
    /** The default application is <i>DefaultApplication</i> */
    private String application = DEFAULT_APPLICATION;
    /** The default location is <i>DefaultLocation</i> */
    private String locationName = DEFAULT_LOCATION;
    /** The default roles are an empty array */
    private String[] userRoles = new String[0];

    /**
     * Hidden constructor
     */
    private TestTokenBuilder() {
        generateKeyPair();
    }

    /**
     * @return a new instance of the builder
     */
    public static TestTokenBuilder newInstance() {
        return new TestTokenBuilder();
    }

    public TestTokenBuilder setLifeTime(int lifeTime) {
        Assert.isTrue(lifeTime > 0, "Token lifetime must be > 0");
        this.lifeTime = lifeTime;
        return this;
    }

    public TestTokenBuilder setUsername(String username) {
        Assert.hasText(username, "Username cannot be null/empty string");
        this.username = username;
        return this;
    }

    public TestTokenBuilder setApplication(String application) {
        Assert.hasText(application, "Application cannot be null/empty string");
        this.application = application;
        return this;
    }

    public TestTokenBuilder setLocation(String location) {
        Assert.hasText(location, "Location cannot be null/empty string");
        this.locationName = location;
        return this;
    }

    public TestTokenBuilder setRoles(String... roles) {
        Assert.notNull(roles, "Roles cannot be null");
        // Cloned so later changes to the caller's array do not alter tokens built afterwards. Null
        // elements are not checked.
        this.userRoles = roles.clone();
        return this;
    }

    /**
     * Reset all properties to their default values.
     *
     * @return Our own instance for chained setter/reset calls
     */
    public TestTokenBuilder reset() {
        // Must match the field initializer of lifeTime.
        this.lifeTime = 480;
        this.username = DEFAULT_USER;
        this.application = DEFAULT_APPLICATION;
        this.locationName = DEFAULT_LOCATION;
        this.userRoles = new String[0];
        return this;
    }

    /**
     * Builds an RBA Token of the test type using the currently set properties and user role
     *
     * @return the new RBA token
     */
    public RBAToken build() {
        Serializer serializer = new Serializer();

        // Full int range, so the serial id may be negative.
        serializer.append("SerialId", random.nextInt());

        // Whole seconds since the epoch. Expiration is authTime plus lifeTime, e.g. authTime 1000
        // with lifeTime 480 gives 1480.
        int authTime = (int) (System.currentTimeMillis() / 1000L);
        serializer.append("AuthenticationTime", authTime);
        serializer.append("ExpirationTime", (authTime + this.lifeTime));

        serializer.append("ApplicationName", this.application);
        serializer.append("ApplicationCritical", false);
        serializer.append("ApplicationTimeout", -1);

        serializer.append("LocationName", this.locationName);
        try {
            // Raw local host address bytes: 4 for IPv4, 16 for IPv6. The checked exception is
            // wrapped so build() declares none.
            serializer.appendArray("LocationAddress", InetAddress.getLocalHost().getAddress());
        } catch (UnknownHostException ex) {
            throw new RuntimeException(ex);
        }
        serializer.append("LocationAuthReq", false);

        serializer.append("UserName", this.username);
        serializer.appendArray("Roles", userRoles);

        String serializedBody = serializer.serialize();
        byte[] body = TokenSerialization.getBytes(serializedBody);

        // Only the serialized body is signed.
        byte[] signature = TokenSerialization.sign(generatedKeyPair.getPrivate(), body);

        byte[] signatureSize = TokenSerialization.getBytes(signature.length);

        // Layout is body, then signature, then the encoded signature length last. With a 300-byte
        // body and a 64-byte signature, the signature occupies offsets 300 to 363 and the length
        // field starts at 364.
        byte[] encoded = new byte[body.length + signature.length + signatureSize.length];

        System.arraycopy(body, 0, encoded, 0, body.length);
        System.arraycopy(signature, 0, encoded, body.length, signature.length);
        System.arraycopy(signatureSize, 0, encoded, body.length + signature.length, signatureSize.length);

        try {
            RBAToken token = new RBAToken(TokenFormat.TEST, encoded);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Test token created: " + token);
            }
            return token;
        } catch (TokenFormatException ex) {
            // cannot occur unless the test token serialization format has changed
            throw new RuntimeException(ex);
        }
    }

    /**
     * Generates the key pair used to sign the test tokens from this builder.
     *
     * @throws IllegalArgumentException
     *             in case of algorithm error
     */
    private void generateKeyPair() {
        KeyPairGenerator keyGen = null;
        try {
            keyGen = KeyPairGenerator.getInstance(Constants.KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException exc) {
            throw new IllegalArgumentException("Could not initialize key pair generator for RSA", exc);
        }
        // A 512-bit RSA key yields 64-byte signatures.
        keyGen.initialize(Constants.KEY_SIZE);
        generatedKeyPair = keyGen.genKeyPair();
    }
}
