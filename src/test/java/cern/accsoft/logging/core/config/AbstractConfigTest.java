/*
 * Tests how a module configuration is built from a user properties provider, system properties and
 * each parameter's default, and how every value is turned into a typed object by its coder. A
 * small SupportedParam implementation and a factory around an anonymous AbstractConfig let each
 * test declare its own parameter list. The first test checks precedence, typing and which names
 * are supported, then checks that the coders encode back to text. The second checks refusals:
 * unparseable values, required parameters with no value, a null parameter source, and a missing
 * user file.
 */
package cern.accsoft.logging.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

import cern.accsoft.logging.core.coders.CoderTxt;
import cern.accsoft.logging.core.coders.Type;

public class AbstractConfigTest {

    /**
     * Test-side parameter description whose help message is simply its name; the config reads the
     * name, coder, default and required flag from it.
     */
    private static class Param implements SupportedParam {
        final String name;
        final CoderTxt<?> coder;
        final String defaultValue;
        final boolean required;

        Param(String name, CoderTxt<?> coder, String defaultValue, boolean required) {
            this.name = name;
            this.coder = coder;
            this.defaultValue = defaultValue;
            this.required = required;
        }

        public String getName() { return name; }
        public CoderTxt<?> getParser() { return coder; }
        public String getDefaultValue() { return defaultValue; }
        public String getEndUserHelpMessage() { return name; }
        public boolean isRequired() { return required; }
    }

    /**
     * Builds a config through an empty anonymous subclass of AbstractConfig whose supported
     * parameters are exactly the given ones; a null user provider means no user file.
     */
    private static Config config(UserConfigProvider user, Param... params) {
        return new AbstractConfig(user, () -> Arrays.<SupportedParam> asList(params)) {
        };
    }

    /**
     * The count and list defaults ("1" and "") differ from the values the first test expects, so
     * those two must come from the user file; dir and size are expected to keep their defaults.
     */
    private static final Param[] PARAMS = { new Param("o2.name", Type.STRING, "none", true),
            new Param("o2.count", Type.INTEGER, "1", true), new Param("o2.enabled", Type.BOOL, "false", true),
            new Param("o2.dir", Type.FILE, "/var/o2", true), new Param("o2.size", Type.LONG, "42", true),
            new Param("o2.list", Type.LIST_OF_STRINGS, "", false), new Param("o2.unset", Type.STRING, " ", false) };

    /** Precedence: the "-dev" user file, then system properties, then defaults; each value typed by its coder. */
    @Test
    public void typedValuesFromUserFileSystemPropertiesAndDefaults() {
        // The system properties are set before the config is built, because the expected values
        // show they are read then; name is also in the user file, which must win over this value.
        System.setProperty("o2.enabled", "TRUE");
        System.setProperty("o2.name", "from-system");
        try {
            Config config = config(new DefaultUserConfigProvider("o2.properties", false), PARAMS);
            assertEquals("from-dev-file", config.getParam("o2.name"));
            assertEquals(12, config.getParam("o2.count"));
            assertEquals(Boolean.TRUE, config.getParam("o2.enabled"));
            assertEquals(new File("/var/o2"), config.getParam("o2.dir"));
            assertEquals(42L, config.getParam("o2.size"));
            assertEquals(Arrays.asList("a", "b"), config.getParam("o2.list"));
            assertNull(config.getParam("o2.unset"));
            assertTrue(config.isSupported("o2.unset"));
            assertFalse(config.isSupported("o2.stray"));
        } finally {
            // Cleared in finally so a failed assertion does not leave these properties set for
            // other tests in the same JVM.
            System.clearProperty("o2.enabled");
            System.clearProperty("o2.name");
        }
        // The encode checks run outside the try because they use no system properties; each is the
        // inverse of the parse checked above, such as 12 to "12" or a two-element list to "a,b".
        assertEquals("12", Type.INTEGER.encode(12));
        assertEquals("true", Type.BOOL.encode(true));
        assertEquals("/var/o2", Type.FILE.encode(new File("/var/o2")));
        assertEquals("42", Type.LONG.encode(42L));
        assertEquals("x", Type.STRING.encode("x"));
        assertEquals("a,b", Type.LIST_OF_STRINGS.encode(new ArrayList<String>(Arrays.asList("a", "b"))));
    }

    @Test
    public void badMissingAndUnreadableValuesAreRefused() {
        Properties bad = new Properties();
        // A hexadecimal literal, which the INTEGER coder is expected to refuse.
        bad.setProperty("o2.count", "0x1F");
        try {
            // Parsing happens in the constructor, so merely building the config must throw.
            config(() -> bad, PARAMS);
            fail();
        } catch (NumberFormatException e) {
            // the coder's own exception reaches the caller
        }
        try {
            // A required parameter whose default is empty and which has no user provider is
            // expected to have no value at all.
            config(null, new Param("o2.required", Type.LONG, "", true));
            fail();
        } catch (RuntimeException e) {
            assertEquals("No value set for required parameter o2.required", e.getMessage());
        }
        try {
            new AbstractConfig(null, null) {
            };
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Module configuration must not be null", e.getMessage());
        }
        // With the second argument true a missing resource yields empty parameters; with false the
        // IOException comes back wrapped in a RuntimeException.
        assertTrue(new DefaultUserConfigProvider("missing.properties", true).getParams().isEmpty());
        try {
            new DefaultUserConfigProvider("missing.properties", false);
            fail();
        } catch (RuntimeException e) {
            assertEquals("java.io.IOException: Resource not found: missing.properties", e.getMessage());
        }
    }
}
