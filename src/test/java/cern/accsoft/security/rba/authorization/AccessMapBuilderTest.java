package cern.accsoft.security.rba.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import cern.accsoft.security.rba.stub.TestAuthServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AccessMapBuilderTest {

    private static final File SCRIPT = new File("/usr/bin/script");

    private int exitCode;

    /**
     * Runs AccessMapBuilder as a program at a terminal (script(1) gives it one, as it reads the credentials from the
     * console), typing the input. The JVM's charset is ISO-8859-1, as on a Latin-1 platform.
     * 
     * @return what the terminal showed; the exit code goes to {@link #exitCode}
     */
    private String run(String input, String... args) throws Exception {
        TestAuthServer.start();
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Drbac.servers=" + System.getProperty("rbac.servers"),
                "-Drbac.keystore=" + System.getProperty("rbac.keystore"), "-Dfile.encoding=ISO-8859-1",
                "-Dlog4j.configuration=cern/accsoft/security/rba/authorization/access-maps-log4j.properties",
                AccessMapBuilder.class.getName()));
        command.addAll(Arrays.asList(args));
        StringBuilder line = new StringBuilder();
        for (String word : command) {
            line.append(" '").append(word.replace("'", "'\\''")).append('\'');
        }
        Process process = new ProcessBuilder(SCRIPT.getPath(), "-qec", line.toString(), "/dev/null")
                .redirectErrorStream(true).start();
        CompletableFuture<byte[]> output = CompletableFuture.supplyAsync(() -> {
            try {
                return process.getInputStream().readAllBytes();
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        });
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.ISO_8859_1));
        }
        try {
            assertTrue("finished in time", process.waitFor(60, TimeUnit.SECONDS));
        } finally {
            process.destroyForcibly();
        }
        exitCode = process.exitValue();
        return new String(output.get(10, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
    }

    /**
     * Asks for user name and password, logs in, sends one request per front-end and prints each response of the
     * server: the maps built (with their rules when verbose), or the server's error. A non-ASCII name in the server
     * log comes through on a platform whose charset is not UTF-8.
     */
    @Test
    public void buildsTheMapsAndPrintsTheServerResponses() throws Exception {
        assumeTrue("script(1) gives the program a terminal", SCRIPT.canExecute());
        String out = run("alice\nwonderland\n", "makeMapsForFrontEnd", "-verbose", "cfv-demo-01,cfv-none");
        assertEquals(out, 0, exitCode);
        assertTrue(out, out.contains("Enter your NICE user name: "));
        assertTrue(out, out.contains("Sending Access Maps generation request for group [1 of 2]: {cfv-demo-01}"));
        assertTrue(out, out.contains("Status: OK\nProcess time: "));
        assertTrue(out, out.contains("Access map of class DemoPowerConverter for cfv-demo-01: 1 devices, 2 rules\n"
                + "    devices: PC.DEMO.1\n    Setting set: RBA-DEMO-OPERATOR\n    * get: RBA-DEMO-OPERATOR, LOGGING-USER"));
        assertTrue(out, out.contains("Access map of class Pr\u00fcfstand for cfv-demo-01: 1 devices, 0 rules"));
        assertTrue(out, out.contains("Status: ERROR\nProcess time: "));
        assertTrue(out, out.contains("Exception: java.lang.IllegalArgumentException: Unknown front-end: cfv-none"));
        assertTrue(out, out.contains("RBAC Access Maps generation completed !"));
    }

    /** A wrong command name or argument count prints the usage and exits with -1, before any login. */
    @Test
    public void printsItsUsageForWrongArguments() throws Exception {
        assumeTrue("script(1) gives the program a terminal", SCRIPT.canExecute());
        String out = run("", "makeMaps", "DemoPC_DU");
        assertEquals(out, 255, exitCode);
        assertTrue(out, out.contains("Incorrect command name for the Access Map generation: makeMaps"));
        assertTrue(out, out.contains("Wrong parameters were given! See usage help below."));
        assertTrue(out, out.contains("rbac-maps-server [-verbose] \"serverName1,serverName2,...\""));
        assertFalse(out, out.contains("Enter your NICE user name"));
        out = run("", "makeMapsForServer");
        assertEquals(out, 255, exitCode);
        assertTrue(out, out.startsWith("Wrong parameters were given!"));
    }
}
