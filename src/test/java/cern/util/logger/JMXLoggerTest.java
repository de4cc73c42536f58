/*
 * Drives JMXLogger through the platform MBean server and checks that log4j loggers follow the
 * Level attribute of the MBean that JMXLogger registers for the domain "o4test". The second test
 * also checks three things: a logger fetched twice writes each event once to application.log, a
 * custom rolling logger writes with its own pattern, and an unknown level is refused. The
 * class-level hooks record whether application.log existed before the tests. The file is deleted
 * afterwards only when the tests created it.
 */
package cern.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Outside an OC4J container the loggers write to application.log in the working directory, which
 * the test removes again.
 */
public class JMXLoggerTest {

    private static final File LOG = new File("application.log");
    /**
     * True when application.log was already present before any test ran; cleanUp then leaves the
     * file in place.
     */
    private static boolean logExisted;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    @BeforeClass
    public static void remember() {
        logExisted = LOG.exists();
    }

    @AfterClass
    public static void cleanUp() {
        // Removing the appenders closes them, so the file is no longer written to when it is
        // deleted below.
        Logger.getLogger(JMXLoggerTest.class).removeAllAppenders();
        if (!logExisted) {
            LOG.delete();
        }
    }

    private ObjectName mbean() throws Exception {
        // The domain part matches the "o4test" passed to JMXLogger, so both loggers of the tests
        // share this one MBean.
        return new ObjectName("o4test:type=Logger,name=JMXLogger");
    }

    @Test
    public void levelChangedThroughTheMBeanReachesTheLogger() throws Exception {
        Logger logger = JMXLogger.getLogger(JMXLoggerTest.class, "o4test");
        // The lower-case "warn" is accepted, and the getter reports the level in upper case.
        server.setAttribute(mbean(), new Attribute("Level", "warn"));
        assertEquals(Level.WARN, logger.getLevel());
        assertEquals("WARN", server.getAttribute(mbean(), "Level"));
        server.setAttribute(mbean(), new Attribute("Level", "DEBUG"));
        assertEquals(Level.DEBUG, logger.getLevel());
    }

    @Test
    public void fileAndRollingLoggersFollowTheMBeanAndLogOnce() throws Exception {
        // Only the bytes appended after this length are checked, so output from earlier runs or
        // from the other test does not count.
        long before = LOG.length();
        JMXLogger.getLogger(JMXLoggerTest.class, "o4test");
        // Fetching the logger a second time must not add a second appender; the regex below allows
        // exactly one line for the error.
        Logger logger = JMXLogger.getLogger(JMXLoggerTest.class, "o4test");
        File rollingFile = tmp.newFile("rolling.log");
        // The pattern %m%n writes only the message and a line break, hence the exact "rolled\n"
        // expected below.
        Logger rolling = JMXLogger.getCustomRollerLogger("o4.rolling", rollingFile.getPath(), "%m%n", 1, "1MB", "o4test");
        // One write at ERROR changes both loggers, because both were created for the same domain,
        // so each warn call below is dropped.
        server.setAttribute(mbean(), new Attribute("Level", "ERROR"));
        assertEquals("application.log", server.getAttribute(mbean(), "Path"));
        logger.warn("dropped");
        logger.error("kept once");
        rolling.warn("dropped");
        rolling.error("rolled");
        // Closes the rolling appender before its file is read back.
        rolling.removeAllAppenders();

        byte[] log = Files.readAllBytes(LOG.toPath());
        String written = new String(log, (int) before, log.length - (int) before);
        // Two non-space fields (date and time), then level, category and message must form the
        // whole appended text: a single line, with no trace of the dropped warning.
        assertTrue(written, written.matches("\\S+ \\S+ ERROR cern.util.logger.JMXLoggerTest - kept once\n"));
        assertEquals("rolled\n", new String(Files.readAllBytes(rollingFile.toPath())));
        try {
            // "LOUD" is not a level, so the setter throws and the MBean server wraps that
            // exception in an MBeanException, whose cause carries the message checked below.
            server.setAttribute(mbean(), new Attribute("Level", "LOUD"));
            fail();
        } catch (MBeanException e) {
            assertEquals("Choose a valid level (DEBUG, INFO, WARN, ERROR, FATAL, ALL, OFF)", e.getCause().getMessage());
        }
    }
}
