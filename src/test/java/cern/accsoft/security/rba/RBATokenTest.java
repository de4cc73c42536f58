/*
 * Checks RBA tokens issued by a stub server's TokenIssuer. The tokens are parsed, checked against
 * the keystore's public keys, and round-tripped through Java serialisation. The empty token and
 * tampered, foreign and malformed byte arrays are also covered, along with expiry listeners on a
 * token issued with a two-second lifetime. All tokens share one issuer and one fixed location, set
 * up once for the class.
 */
package cern.accsoft.security.rba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accsoft.security.rba.keys.RBAKeyStore;
import cern.accsoft.security.rba.stub.TestAuthServer;
import cern.accsoft.security.rba.stub.TokenIssuer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class RBATokenTest {

    /**
     * Shared by all tests; it signs with the key the stub server uses, so the tokens verify with
     * RBAKeyStore's keys.
     */
    private static TokenIssuer issuer;
    private static InetAddress location;

    @BeforeClass
    public static void startServer() throws Exception {
        issuer = TestAuthServer.start().getIssuer();
        // The casts are needed because 192, 168, 200 and 255 exceed the byte range; (byte) 192 is
        // -64. Giving a host name with getByAddress makes no name lookup, so the location text is
        // fixed.
        location = InetAddress.getByAddress("console-7", new byte[] { (byte) 192, (byte) 168, (byte) 200, (byte) 255 });
    }

    /**
     * Issues an application token for one user with two roles, a critical application with a
     * timeout of 15, the shared location and the given lifetime in seconds.
     */
    private static byte[] issue(TokenFormat format, int lifetimeSeconds) {
        return issuer.issue(format, TokenType.APPLICATION, "zoë", new String[] { "OP", "MCS-EXPERT" }, "App",
                true, 15, location, lifetimeSeconds);
    }

    /**
     * Writes the token to an in-memory object stream and reads it back as a new object.
     */
    private static RBAToken serialize(RBAToken token) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(token);
        return (RBAToken) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /** An issued token parses, verifies with the keys of RBAKeyStore, and survives Java serialisation. */
    @Test
    public void issuedTokenParsesVerifiesAndSerialises() throws Exception {
        PublicKey[] keys = RBAKeyStore.getPublicKeys();
        RBAToken token = new RBAToken(TokenFormat.TEXT, issue(TokenFormat.TEXT, 600));
        assertTrue(token.verify(keys));
        // With a lifetime of 600 s, isValid(590) passes and isValid(610) fails, so the argument
        // counts seconds ahead of now.
        assertTrue(token.isValid(590) && !token.isValid(610));
        assertEquals("zoë", token.getUser().getName());
        assertEquals("[OP, MCS-EXPERT]", Arrays.toString(token.getUser().getRoles()));
        assertEquals(15, token.getApplication().getTimeout().intValue());
        assertTrue(token.getApplication().toString().contains("name=App;critical=true"));
        assertTrue(token.getLocation().toString().contains("console-7;address=192.168.200.255"));
        assertEquals(TokenType.APPLICATION, token.getType());

        RBAToken copy = serialize(token);
        assertEquals(token, copy);
        // Equality alone is not enough: the encoded bytes and end time must also survive, or the
        // copy could not verify with the same keys.
        assertArrayEquals(token.getEncoded(), copy.getEncoded());
        assertEquals(token.getEndTime(), copy.getEndTime());
        assertTrue(copy.verify(keys));

        // The COMBINED format must parse and verify just like TEXT.
        RBAToken combined = new RBAToken(TokenFormat.COMBINED, issue(TokenFormat.COMBINED, 600));
        assertTrue(combined.verify(keys));
        assertEquals("zoë", combined.getUser().getName());
    }

    /** The empty token; tampered, foreign and malformed tokens. */
    @Test
    public void emptyTamperedAndMalformedTokens() throws Exception {
        RBAToken empty = EmptyTokenHolder.getEmptyToken();
        assertTrue(empty.isEmpty() && !empty.isValid());
        assertNull(empty.getUser());
        // Serialisation must keep a token empty rather than turn it into an ordinary token.
        assertTrue(serialize(empty).isEmpty());

        byte[] encoded = issue(TokenFormat.TEXT, 600);
        // ISO-8859-1 maps each byte to exactly one char, so the index found in the text is also
        // the byte index in encoded.
        String text = new String(encoded, "ISO-8859-1");
        int at = text.indexOf("MCS-EXPERT");
        // Turns the first letter of the second role into N; the token still parses, but its
        // signature no longer matches.
        encoded[at] = 'N';
        RBAToken tampered = new RBAToken(TokenFormat.TEXT, encoded);
        assertEquals("NCS-EXPERT", tampered.getUser().getRoles()[1].getName());
        assertFalse(tampered.verify(RBAKeyStore.getPublicKeys()));
        RBAToken foreign = new RBAToken(TokenFormat.TEXT, issue(TokenFormat.TEXT, 600));
        // The key of a separately created TokenIssuer is expected not to verify a token signed by
        // the server's issuer.
        assertFalse(foreign.verify(new PublicKey[] { new TokenIssuer().getPublicKey() }));

        byte[] good = issue(TokenFormat.TEXT, 600);
        // Three malformed inputs: the last byte removed, the first three bytes removed, and three
        // arbitrary bytes.
        for (byte[] bad : new byte[][] { Arrays.copyOf(good, good.length - 1), Arrays.copyOfRange(good, 3, good.length),
                new byte[] { 1, 2, 3 } }) {
            try {
                new RBAToken(TokenFormat.TEXT, bad);
                fail("malformed token parsed");
            } catch (TokenFormatException expected) {
                // expected
            }
        }
        try {
            // Valid TEXT bytes declared as BINARY must be refused, so the format argument really
            // selects the parser.
            new RBAToken(TokenFormat.BINARY, good);
            fail("BINARY parsed");
        } catch (TokenFormatException expected) {
            // expected
        }
    }

    /** Expiry listeners fire after the end time, unless removed; none can be added to an expired token. */
    @Test(timeout = 10000)
    public void expiryListenersFireAfterEndTime() throws Exception {
        // A two-second lifetime keeps the wait short, well within the test timeout.
        RBAToken token = new RBAToken(TokenFormat.TEXT, issue(TokenFormat.TEXT, 2));
        CountDownLatch fired = new CountDownLatch(1);
        // A one-element array, because the lambda cannot assign to a local variable but can write
        // into an array it captures.
        boolean[] removedFired = new boolean[1];
        token.addExpirationListener(fired::countDown);
        TokenExpirationListener removed = () -> removedFired[0] = true;
        token.addExpirationListener(removed);
        token.removeExpirationListener(removed);
        // Waits up to 5 s for the remaining listener; the lifetime is 2 s.
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() >= token.getEndTime().getTime());
        assertFalse(token.isValid());
        // Gives the removed listener time to run, had it still been registered, before checking
        // that it never fired.
        Thread.sleep(100);
        assertFalse(removedFired[0]);
        try {
            // Adding a listener to a token whose end time has passed must throw instead of never
            // firing.
            token.addExpirationListener(fired::countDown);
            fail("listener added to an expired token");
        } catch (IllegalStateException expected) {
            // expected
        }
    }
}
