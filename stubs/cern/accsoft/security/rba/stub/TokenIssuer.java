/*
 * Part of the authentication server stand-in (not the real RBA server): signs RBA tokens with its own RSA 512 key
 * pair (SHA1withRSA) in the layout the client decodes (body | signature | int32 LE signature length, the body being
 * Serializer text), and writes its public key as a self-signed X.509 certificate (PEM) for the client's RBAKeyStore.
 */
package cern.accsoft.security.rba.stub;

import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.TokenType;
import cern.accsoft.security.rba.serialization.TokenSerialization;
import cern.accsoft.security.rba.spi.Constants;
import cern.cmw.serializer.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

public class TokenIssuer {

    private static final byte[] SHA1_WITH_RSA_OID = { 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 5 };
    private static final byte[] COMMON_NAME_OID = { 0x55, 0x04, 0x03 };
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;

    public TokenIssuer() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(Constants.KEY_ALGORITHM);
        generator.initialize(Constants.KEY_SIZE, random);
        keyPair = generator.generateKeyPair();
    }

    public PublicKey getPublicKey() {
        return keyPair.getPublic();
    }

    /**
     * Issues a signed token.
     * 
     * @param format TEXT, TEST (same bytes) or COMBINED (with an empty old token)
     * @param lifetimeSeconds seconds from now to the end time
     * @param appTimeout application timeout in minutes, 0 or less for none
     * @return the encoded token
     */
    public byte[] issue(TokenFormat format, TokenType type, String user, String[] roles, String application,
            boolean critical, int appTimeout, InetAddress location, int lifetimeSeconds) {
        if (format == TokenFormat.BINARY) {
            throw new IllegalArgumentException("BINARY tokens are not issued");
        }
        Serializer extra = new Serializer();
        extra.append(TokenSerialization.TOKEN_TYPE, (byte) type.ordinal());

        int now = (int) (System.currentTimeMillis() / 1000L);
        Serializer body = new Serializer();
        body.append(TokenSerialization.SERIAL_ID, random.nextInt());
        body.append(TokenSerialization.AUTHENTICATION_TIME, now);
        body.append(TokenSerialization.EXPIRATION_TIME, now + lifetimeSeconds);
        body.append(TokenSerialization.APPLICATION_NAME, application);
        body.append(TokenSerialization.APPLICATION_CRITICAL, critical);
        body.append(TokenSerialization.APPLICATION_TIMEOUT, appTimeout);
        body.append(TokenSerialization.LOCATION_NAME, location.getHostName());
        body.appendArray(TokenSerialization.LOCATION_ADDRESS, location.getAddress());
        body.append(TokenSerialization.LOCATION_AUTH_REQ, false);
        body.append(TokenSerialization.USERNAME, user);
        body.appendArray(TokenSerialization.ROLES, roles);
        body.appendArray(TokenSerialization.EXTRA_FIELDS, TokenSerialization.getBytes(extra.serialize()));

        byte[] bodyBytes = TokenSerialization.getBytes(body.serialize());
        byte[] signature = TokenSerialization.sign(keyPair.getPrivate(), bodyBytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (format == TokenFormat.COMBINED) {
            out.writeBytes(TokenSerialization.COMBINED_TOKEN_PREFIX.getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(TokenSerialization.getBytes(0));
        }
        out.writeBytes(bodyBytes);
        out.writeBytes(signature);
        out.writeBytes(TokenSerialization.getBytes(signature.length));
        return out.toByteArray();
    }

    /**
     * Writes the public key as a self-signed X.509 (v1) certificate in PEM.
     */
    public void writeCertificate(File file) throws IOException {
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] algorithm = der(0x30, der(0x06, SHA1_WITH_RSA_OID), der(0x05));
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, COMMON_NAME_OID),
                der(0x0c, "RBA authentication server stand-in".getBytes(StandardCharsets.UTF_8)))));
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - DAY_MILLIS)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(new Date(now + 3650 * DAY_MILLIS)).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0x02, new BigInteger(63, random).toByteArray()), algorithm, name, validity, name,
                keyPair.getPublic().getEncoded());
        byte[] signature = TokenSerialization.sign(keyPair.getPrivate(), tbs);
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] certificate = der(0x30, tbs, algorithm, der(0x03, bits));
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(certificate)
                + "\n-----END CERTIFICATE-----\n";
        Files.write(file.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
    }

    /** One DER element: tag, length, the concatenated contents. */
    private static byte[] der(int tag, byte[]... contents) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : contents) {
            content.writeBytes(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.size();
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] lengthBytes = BigInteger.valueOf(length).toByteArray();
            int skip = lengthBytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (lengthBytes.length - skip));
            out.write(lengthBytes, skip, lengthBytes.length - skip);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
