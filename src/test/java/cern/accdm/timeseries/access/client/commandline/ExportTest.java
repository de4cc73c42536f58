/*
 * Runs the Export tool end to end against TestLoggingServer, whose data the expected outputs spell
 * out: on 2019-03-01 EX.NUM has 1.5, 2.5 and 3.5 at 00:30, 01:00 and 02:15, EX.STAT has 7 at 00:30
 * and 8 at 01:45, EX.TEXT and EX.FUND have one sample at 01:00, and fill 6001 runs 00:00 to 03:00
 * with four beam modes. Tests that check the exit code use java, the others use run and read its
 * captured output. Config files and output files are written under the class-wide temporary
 * folder, so tests only see each other's files when they share a name.
 */
package cern.accdm.timeseries.access.client.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.stub.TestLoggingServer;
import cern.accdm.timeseries.access.util.TimestampFactory;

/**
 * The Export command line, against the logging stand-in with src/test/resources/logging-data/export.txt. The
 * jobs run as a user runs them: Export's main in a child JVM, in a directory of its own. The rules run main's
 * work (parse, then execute) in this JVM, without main's System.exit.
 */
public class ExportTest {

    /**
     * One folder for the whole class, created before the first test and deleted after the last;
     * each test takes its own subfolder with newFolder where file counts or names matter.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A three-hour window ending one millisecond before 03:00, so the split tests cut it into
     * exactly three one-hour parts.
     */
    private static final String T1 = "2019-03-01 00:00:00.000", T2 = "2019-03-01 02:59:59.999";

    /**
     * Header block that every EX.NUM section starts with in UTC CSV output: variable line, blank
     * line, column titles.
     */
    private static final String NUM = "VARIABLE: EX.NUM\n\nTimestamp (UTC_TIME),Value\n";

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once for the class; the child JVMs of java reach it through the
        // logging.server.url property of this JVM.
        TestLoggingServer.start();
    }

    @Test
    public void dsWritesTheWindowOfEachVariableToCsvAndStdout() throws Exception {
        File dir = tmp.newFolder();
        // No -M selects DS; -O prints the data on standard output as well, which the last
        // assertion checks by finding the whole file in it.
        String out = java(dir, "-vs", "EX.NUM,EX.STAT,EX.TEXT,EX.VEC", "-t1", T1, "-t2", T2, "-N", "out.csv", "-O");
        assertTrue(out, out.startsWith("exit 0\n") && out.contains("Command DS (DS) completed succesfully"));
        // Only out.csv may remain in the job's folder, not a dot-prefixed file of the same name.
        assertFalse(new File(dir, ".out.csv").exists());
        String file = read(new File(dir, "out.csv"));
        // Each variable gets its own section with columns matching its type: STAT adds Status, VEC
        // lists its elements (1,2) under Array Values.
        assertEquals(NUM + "2019-03-01 00:30:00.000,1.5\n2019-03-01 01:00:00.000,2.5\n2019-03-01 02:15:00.000,3.5\n"
                + "VARIABLE: EX.STAT\n\nTimestamp (UTC_TIME),Value,Status\n2019-03-01 00:30:00.000,7,ON\n2019-03-01 01:45:00.000,8,OFF\n"
                + "VARIABLE: EX.TEXT\n\nTimestamp (UTC_TIME),Value\n2019-03-01 01:00:00.000,hello world\n"
                + "VARIABLE: EX.VEC\n\nTimestamp (UTC_TIME),Array Values\n2019-03-01 01:00:00.000,1,2\n", file);
        assertTrue(out, out.contains(file));
    }

    @Test
    public void ldWritesTheLastValueBeforeTime1() throws Exception {
        // The last sample strictly before 02:00 is taken: EX.NUM 2.5 at 01:00 (02:15 is later) and
        // EX.STAT 8 at 01:45.
        String out = java(tmp.newFolder(), "-M", "LD", "-vs", "EX.NUM,EX.STAT", "-t1", "2019-03-01 02:00:00.000");
        assertTrue(out, out.startsWith("exit 0\n") && out.contains(NUM + "2019-03-01 01:00:00.000,2.5\n"
                + "VARIABLE: EX.STAT\n\nTimestamp (UTC_TIME),Value,Status\n2019-03-01 01:45:00.000,8,OFF\n"));
    }

    @Test
    public void fdWritesTheFillAndItsBeamModes() throws Exception {
        File dir = tmp.newFolder();
        // The .tsv extension chooses tab-separated output; the rows list the fill itself and then
        // each beam mode with its own start and end.
        assertTrue(java(dir, "-M", "FD", "-fn", "6001", "-N", "fill.tsv").startsWith("exit 0\n"));
        assertEquals("Description\tValue\tStartTime(UTC_TIME)\tEndTime(UTC_TIME)\n"
                + "Fill Number\t6001\t2019-03-01 00:00:00.000\t2019-03-01 03:00:00.000\n"
                + "Beam Mode\tRAMP\t2019-03-01 00:00:00.000\t2019-03-01 00:45:00.000\n"
                + "Beam Mode\tFLATTOP\t2019-03-01 00:45:00.000\t2019-03-01 01:00:00.000\n"
                + "Beam Mode\tRAMP\t2019-03-01 01:00:00.000\t2019-03-01 01:30:00.000\n"
                + "Beam Mode\tSTABLE\t2019-03-01 01:30:00.000\t2019-03-01 03:00:00.000\n", read(new File(dir, "fill.tsv")));
        // Same fill with .xls: the job ends with exit 1 and the error text, since fill data has no
        // Excel form.
        String out = java(dir, "-M", "FD", "-fn", "6001", "-N", "fill.xls");
        assertTrue(out, out.startsWith("exit 1\n") && out.contains("10 - Illegal argument occured,\tExcel not available for fill data files. Only CSV and TSV."));
    }

    @Test
    public void helpAndUnknownOptionsExitWithOne() throws Exception {
        File dir = tmp.newFolder();
        // With no arguments at all, main prints the general usage, whose first option line is
        // -bm1.
        assertTrue(java(dir).startsWith("exit 1\nusage: Export -M method\n -bm1,--beamMode1"));
        // -h wins over a given method and still prints the general usage.
        assertTrue(java(dir, "-h", "-M", "LD").startsWith("exit 1\nusage: Export -M method\n"));
        String out = java(dir, "-Q");
        // An option the parser does not know gives its message and exit 1, but no usage text.
        assertTrue(out, out.startsWith("exit 1\n") && out.contains("Unrecognized option: -Q") && !out.contains("usage"));
    }

    @Test
    public void optionAndLookupErrors() throws Exception {
        String vs = "-vs EX.NUM ";
        // The third column decides the help check: H expects the general usage, MH the DS method
        // help (DS being the default method), an empty string neither. Arguments are split at
        // spaces, so no case can use a time with a clock part.
        String[][] cases = { // args (split at spaces), message, [H] general help / [MH] method help / none
                { "-F CSV", "You must give a file name for the format CSV", "H" },
                { "-N out -F csv", "OutputFileFormat value (csv) not found in: {CSV,XLS,TSV,MATHEMATICA}", "H" },
                { "-N data", "You must specify the fileFormat for the file data", "H" },
                { "-M XX " + vs, "XX not found in: {DS,LD,FD}", "H" },
                { "-ss 5", "ScaleSize needs a ScaleAlgorithm (sa) and a ScaleInterval (si)", "MH" },
                { "-sa AVG", "ScaleAlgorithm needs a ScaleSize (ss) and a ScaleInterval (si)", "MH" },
                { "-sa foo -ss 5 -si hour", "Timescaling properties are not correct", "MH" },
                { "-IT HOUR", "intervalType needs a value for noOfIntervals", "MH" },
                { "-NI 2 -IT hour", "IntervalType value (hour) not found in: {SECOND,MINUTE,HOUR,DAY,WEEK,MONTH,YEAR}", "" },
                { "-NI x -IT HOUR", "noOfIntervals value (X) is not an Integer", "MH" },
                { "-di foo", "DataInterval value (FOO) not found in", "" },
                { "-bm1 foo", "BeamMode1 value (FOO) not found in: {NOBEAM,", "" },
                { "-bmo2 L", "If Beam Mode Occurence 2 is defined, Beam Mode 2 must be defined", "MH" },
                { "-fn abc", "Fill Number is not valid for abc", "MH" },
                { "-vs A.B -vl L", "You must give either a variable set or a variable list, you can't give both!", "MH" },
                { "-vs EX.NUM,AB", "The variables name must be at least 3 characters long", "" },
                { "-fs AB", "The fundamental name must be at least 3 characters long", "" },
                { vs + "-fs ABC%", "time1 is not set", "MH" },
                { "-t1 2019-03-01", "Variables not set!", "" },
                { vs + "-t1 2019-03-01", "Time 2 is not set", "" },
                { "-M FD", "Fill not set", "" },
                { vs + "-fn 999999", "Fill Number 999999 not found", "" },
                { vs + "-fn 6001 -t1 2019-03-01", "Times can not be mixed with fill numbers, please choose or a fill number or a time window. Not both.", "MH" },
                { vs + "-fn 6001 -fs EX.FUND", "time1 is not set", "MH" },
                { "-vl NOPE", "The list NOPE was not found", "" },
                { "-vs NOT.A.VAR", "No variables found", "" },
                { vs + "-fs NOPE -t1 2019-03-01 -t2 2019-03-02", "Fundamental variable NOPE not found between 2019-03-01 00:00:00.000 and "
                        + "2019-03-02 00:00:00.000 Action: Select a new time window or remove the fundamentals", "" } };
        for (String[] c : cases) {
            String out = run(c[0].split(" "));
            // Every error message is printed after a newline and the ERROR prefix, so only the
            // start of the message needs matching.
            assertTrue(c[0] + ": " + out, out.contains("\n!!!!!! ERROR - " + c[1]));
            // assertEquals on booleans checks both ways: help must appear when expected and must
            // not appear otherwise.
            assertEquals(c[0], c[2].equals("H"), out.contains("usage: Export -M method"));
            assertEquals(c[0], c[2].equals("MH"), out.contains("----------------- HELP for method DS"));
        }
    }

    @Test
    public void configuration() throws Exception {
        // A -C path that does not exist is reported with the file name and FILE NOT FOUND.
        assertTrue(run("-C", tmp.getRoot() + "/none.properties", "-M", "FD").contains("none.properties FILE NOT FOUND"));
        assertTrue(run("-C", config("noclient", "APPLICATION_NAME=A")).contains("CLIENT_NAME must be set in the"));
        assertTrue(run("-C", config("prefs", "CLIENT_NAME=c", "APPLICATION_NAME=a", "DATASOURCE_PREFERENCES=FOO"))
                .contains("DATASOURCE_PREFERENCES not recognized. e.g. LHCLOG_PRO_DEFAULT or MESDB_PRO_DEFAULT"));
        String test = config("test", "CLIENT_NAME=c", "APPLICATION_NAME=a", "DATASOURCE_PREFERENCES=LHCLOG_TEST_DEFAULT");
        // LHCLOG_TEST_DEFAULT is reported in the job summary as the LDB_DEV preferences.
        assertTrue(run("-C", test, "-M", "FD").contains(" - Datasource Preferences: LDB_DEV\n"));
        // A local time that does not parse stops LD, which would otherwise read the last data before now.
        String local = config("local", "CLIENT_NAME=c", "APPLICATION_NAME=a", "TIMEZONE=LOCAL_TIME");
        assertTrue(run("-C", local, "-M", "LD", "-vs", "EX.NUM", "-t1", "2019-03-O1").contains("Unparseable date: \"2019-03-O1 00:00:00.000\""));
        // The file name is joined to FILE_DIRECTORY as a path, also without a trailing separator.
        File dir = tmp.newFolder("data");
        String quiet = config("quiet", "CLIENT_NAME=c", "APPLICATION_NAME=a", "VERBOSE=FALSE", "FILE_DIRECTORY=" + dir);
        // With VERBOSE=FALSE a successful job prints nothing; the file lands in FILE_DIRECTORY
        // even though the name has no folder and the directory no trailing separator.
        assertEquals("", run("-C", quiet, "-M", "FD", "-fn", "6001", "-N", "fill.csv"));
        assertTrue(read(new File(dir, "fill.csv")).startsWith("Description,Value,StartTime(UTC_TIME),EndTime(UTC_TIME)\nFill Number,6001,"));
        // Without VERBOSE, nothing checks the variables before the automator.
        assertTrue(run("-C", quiet, "-M", "LD").contains("ERROR - 10 - Illegal argument occured,\tVariables not set! !!!!!!"));
    }

    @Test
    public void dsOutputForms() throws Exception {
        String w = " -t1 2019-03-01 -t2 2019-03-02";
        String base = tmp.newFolder().getPath() + "/";
        // -G joins the variables on the union of their timestamps, leaving an empty cell where one
        // has no sample: at 01:45 only EX.STAT has 8, so the row is ",,8".
        assertTrue(run(("-vs EX.NUM,EX.STAT -G" + w).split(" ")).contains("Timestamp (UTC_TIME),EX.NUM,EX.STAT\n2019-03-01 00:30:00.000,1.5,7\n"
                + "2019-03-01 01:00:00.000,2.5,\n2019-03-01 01:45:00.000,,8\n2019-03-01 02:15:00.000,3.5,\n"));
        // A vector variable in the set rejects grouping even when mixed with a numeric one.
        assertTrue(run(("-vs EX.NUM,EX.VEC -G" + w).split(" ")).contains("The Vector Numeric Data Type is not supported for timestamp grouping output"));
        assertTrue(run(("-vs EX.NUM -G -F MATHEMATICA -N " + base + "g" + w).split(" ")).contains("7 - Internal Error,\tWTF I can't work with the format: Mathematica"));
        // -MD writes each variable as one continuous column under a SINGLE COLUMN CONTINUOUS line.
        assertTrue(run(("-vs EX.NUM -MD" + w).split(" ")).contains("VARIABLE: EX.NUM\nSINGLE COLUMN CONTINUOUS\n"));
        // -vfl filters the list EX.LIST by the pattern, so only EX.STAT is kept in the summary's
        // variable list.
        assertTrue(run(("-vl EX.LIST -vfl *STAT*" + w).split(" ")).contains(" - Variables: [EX.STAT]\n"));
        run(("-vs EX.NUM,EX.TEXT,EX.FUND -F MATHEMATICA -N " + base + "m.txt" + w).split(" "));
        // The .MATHEMATICA suffix is appended to the given name; variables come sorted by name
        // with their types, and times are epoch milliseconds, e.g. 1551400200000 is 2019-03-01
        // 00:30:00 UTC, the first EX.NUM sample.
        assertEquals("{{\"EX.FUND\",\"EX.NUM\",\"EX.TEXT\"},{\"FUNDAMENTAL\",\"NUMERIC\",\"TEXTUAL\"},{{{1551402000000,\"SPS\"}},"
                + "{{1551400200000,1.5},{1551402000000,2.5},{1551406500000,3.5}},{{1551402000000,\"hello world\"}}}}", read(new File(base + "m.txt.MATHEMATICA")));
        run(("-vs EX.NUM,EX.TEXT -N " + base + "x.xls" + w).split(" "));
        // Excel output has one sheet a variable, named after it; row 2 holds the first sample,
        // under a title row 1.
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(base + "x.xls"))) {
            assertEquals(2, book.getNumberOfSheets());
            assertEquals("EX.TEXT", book.getSheetName(1));
            assertEquals("hello world", book.getSheet("EX.TEXT").getRow(2).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void scalingFundamentalsAndSplitWindows() throws Exception {
        // Hourly average buckets start at the hour: 00:00 averages only 1.5, 01:00 only 2.5, 02:00
        // only 3.5 (from 02:15), and 03:00 has no sample, so its value is empty.
        assertTrue(run("-vs EX.NUM -sa avg -ss 1 -si HOUR -t1 2019-03-01 -t2 2019-03-02".split(" "))
                .contains(NUM + "2019-03-01 00:00:00.000,1.5\n2019-03-01 01:00:00.000,2.5\n2019-03-01 02:00:00.000,3.5\n2019-03-01 03:00:00.000,\n"));
        // Averaging is refused for a textual variable with a message naming the algorithm and
        // type.
        assertTrue(run("-vs EX.TEXT -sa AVG -ss 1 -si HOUR -t1 2019-03-01 -t2 2019-03-02".split(" ")).contains("AVG is not supported for TEXTUAL variables"));
        // With EX.FUND as fundamental only the EX.NUM sample at 01:00 is kept, the time of the
        // single EX.FUND sample.
        assertTrue(run(("-vs EX.NUM -fs EX.FUND -t1 2019-03-01 -t2 2019-03-02").split(" ")).contains(NUM + "2019-03-01 01:00:00.000,2.5\n\n"));
        // One-hour intervals over the three-hour window T1 to T2 give three files, each with the
        // single sample of its hour.
        List<String> args = new ArrayList<String>(Arrays.asList("-vs", "EX.NUM", "-NI", "1", "-IT", "HOUR", "-t1", T1, "-t2", T2));
        String base = tmp.newFolder().getPath() + "/";
        run(concat(args, "-N", base + "split.csv"));
        assertEquals(NUM + "2019-03-01 00:30:00.000,1.5\n", read(new File(base + "split_1.csv")));
        assertEquals(NUM + "2019-03-01 01:00:00.000,2.5\n", read(new File(base + "split_2.csv")));
        assertEquals(NUM + "2019-03-01 02:15:00.000,3.5\n", read(new File(base + "split_3.csv")));
        // Exactly the three split files exist, so no base file split.csv is written beside them.
        assertEquals(3, new File(base).list().length);
        // Index 3 is the value after -NI, so the same arguments now ask for zero intervals.
        args.set(3, "0");
        assertTrue(run(concat(args)).contains("noOfIntervals must be greater than 0"));
        // One FILE_WRITTEN event a file
        OutputAutomator automator = new OutputAutomator(LoggingTimeZone.UTC_TIME, ServiceBuilder.createTimeseriesService("configuration.properties"));
        List<String> events = new ArrayList<String>();
        automator.addListener(e -> events.add(e.getPropertyName() + " " + e.getNewValue()));
        // Two-hour intervals over the three-hour window give two parts, and so two events in
        // order, with the _1 and _2 suffixes before the extension.
        automator.setMultiFileOptions(2, LoggingTimeInterval.HOUR);
        automator.DS(ServiceBuilder.createMetaService("configuration.properties").getVariablesWithNameInListofStrings(Arrays.asList("EX.NUM")),
                TimestampFactory.parseUTCTimestamp(T1), TimestampFactory.parseUTCTimestamp(T2), false, base + "e.tsv", OutputFileFormat.TSV, false, false);
        assertEquals(Arrays.asList("FILE_WRITTEN " + base + "e_1.tsv", "FILE_WRITTEN " + base + "e_2.tsv"), events);
    }

    @Test
    public void fillWindowFromBeamModes() throws Exception {
        // Occurrence 2 of RAMP starts at 01:00 and STABLE ends at 03:00, so 1.5 at 00:30 is left
        // out while 2.5 and 3.5 are kept.
        String out = run("-vs", "EX.NUM", "-fn", "6001", "-bm1", "RAMP", "-bmo1", "2", "-bm2", "STABLE");
        assertTrue(out, out.contains("FillNumber: 6001 startTime: 2019-03-01 00:00:00.000 endTime: 2019-03-01 03:00:00.000\nBeam Modes count: 4\n")
                && out.contains(NUM + "2019-03-01 01:00:00.000,2.5\n2019-03-01 02:15:00.000,3.5\n\n"));
        // From the first RAMP (00:00) to the last one, given as lowercase l, which ends at 01:30:
        // the samples at 00:30 and 01:00.
        assertTrue(run("-vs", "EX.NUM", "-fn", "6001", "-bm1", "RAMP", "-bmo1", "1", "-bm2", "RAMP", "-bmo2", "l")
                .contains(NUM + "2019-03-01 00:30:00.000,1.5\n2019-03-01 01:00:00.000,2.5\n\n"));
        // Without beam modes the whole fill, 00:00 to 03:00, is exported: all three samples.
        assertTrue(run("-vs", "EX.NUM", "-fn", "6001").contains(NUM + "2019-03-01 00:30:00.000,1.5\n2019-03-01 01:00:00.000,2.5\n2019-03-01 02:15:00.000,3.5\n"));
        // RAMP occurs twice in fill 6001, so its occurrence is required; 3 is out of range, and
        // SQUEEZE does not occur at all.
        assertTrue(run("-vs", "EX.NUM", "-fn", "6001", "-bm1", "RAMP").contains("Beam mode RAMP appears 2 times in fill 6001, its occurence must be given"));
        assertTrue(run("-vs", "EX.NUM", "-fn", "6001", "-bm1", "RAMP", "-bmo1", "3").contains("Beam mode occurence 3 is not valid for RAMP in fill 6001"));
        assertTrue(run("-vs", "EX.NUM", "-fn", "6001", "-bm2", "SQUEEZE").contains("Beam mode SQUEEZE not found in fill 6001"));
    }

    @Test
    public void unixTimeInTextAndExcel() throws Exception {
        String unix = config("unix", "CLIENT_NAME=c", "APPLICATION_NAME=a", "UNIX_TIME_OUTPUT=true");
        String base = tmp.newFolder().getPath() + "/";
        run("-C", unix, "-vs", "EX.NUM", "-t1", T1, "-t2", T2, "-N", base + "u.csv");
        // With UNIX_TIME_OUTPUT the header says UNIX Format and 00:30 is written as 1551400200000.
        assertTrue(read(new File(base + "u.csv")).startsWith("VARIABLE: EX.NUM\n\nTimestamp (UNIX Format),Value\n1551400200000,1.5\n"));
        run("-C", unix, "-vs", "EX.NUM", "-t1", T1, "-t2", T2, "-N", base + "u.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(base + "u.xls"))) {
            Sheet sheet = book.getSheet("EX.NUM");
            assertEquals("UNIX Format", sheet.getRow(1).getCell(0).getStringCellValue());
            // In Excel the epoch milliseconds are a numeric cell, compared exactly with delta 0.
            assertEquals(1551400200000.0, sheet.getRow(2).getCell(0).getNumericCellValue(), 0);
        }
        run("-C", unix, "-vs", "EX.NUM", "-G", "-t1", T1, "-t2", T2, "-N", base + "g.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(base + "g.xls"))) {
            // Grouped Excel output has no variable title row, so the first sample sits in row 1 of
            // the first sheet.
            assertEquals(1551400200000.0, book.getSheetAt(0).getRow(1).getCell(0).getNumericCellValue(), 0);
        }
    }

    @Test
    public void lastDataWithinAnInterval() throws Exception {
        // -di hour looks back only one hour from 01:40: EX.NUM finds 2.5 at 01:00, but EX.STAT's 7
        // at 00:30 is 70 minutes back, so its section stays empty.
        assertTrue(run("-M", "LD", "-vs", "EX.NUM,EX.STAT", "-t1", "2019-03-01 01:40:00.000", "-di", "hour").contains(NUM
                + "2019-03-01 01:00:00.000,2.5\nVARIABLE: EX.STAT\n\nTimestamp (UTC_TIME),Value,Status\n\n"));
        // The samples are more than a year old, so none is found before now.
        assertTrue(run("-M", "LD", "-vs", "EX.NUM").contains(NUM + "\n"));
        String file = tmp.getRoot() + "/last.xls";
        // No -t1 for LD means now; writing EX.LIST to Excel must still give three sheets even
        // though no data is found.
        run("-M", "LD", "-vl", "EX.LIST", "-N", file);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
            assertEquals(3, book.getNumberOfSheets());
        }
    }

    /** Export's main in a child JVM in dir, bounded in time: "exit N" and what it printed on the standard output. */
    private static String java(File dir, String... args) throws Exception {
        // The child runs with this JVM's java binary and class path, and gets the
        // logging.server.url property passed on explicitly since system properties are not
        // inherited.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dlogging.server.url=" + System.getProperty("logging.server.url"), Export.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = File.createTempFile("stdout", ".txt", tmp.getRoot());
        // Standard error is discarded, so only what Export prints on standard output is returned;
        // the temp file sits in the class folder and is deleted with it.
        Process process = new ProcessBuilder(command).directory(dir).redirectOutput(out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // A child that hangs is killed after 60 seconds and the test fails, instead of blocking
        // the build.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("Export did not end");
        }
        // exitValue is read only after waitFor returned true, so the process has ended.
        return "exit " + process.exitValue() + "\n" + read(out);
    }

    /** Main's work without its System.exit: parse, execute, and print what main prints for an exception. */
    private static String run(String... args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            // Export's constructor is private, hence setAccessible before newInstance.
            Constructor<Export> constructor = Export.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Export export = constructor.newInstance();
            Field options = Export.class.getDeclaredField("options");
            Field line = Export.class.getDeclaredField("line");
            options.setAccessible(true);
            line.setAccessible(true);
            // options is static (read with null) and line an instance field; a ParseException from
            // the parser is not caught here and fails the test.
            line.set(export, new PosixParser().parse((Options) options.get(null), args));
            Method execute = Export.class.getDeclaredMethod("execute");
            execute.setAccessible(true);
            execute.invoke(export);
        } catch (InvocationTargetException e) {
            System.out.println(e.getCause().getMessage());
            // A CommandLineException with no method is a general error, so main's general usage
            // line is added; method errors print their own method help.
            if (e.getCause() instanceof CommandLineException && ((CommandLineException) e.getCause()).getMethod() == null) {
                System.out.println("usage: Export -M method");
            }
        } finally {
            // Restored in finally so a failing job does not leave later tests writing into this
            // buffer.
            System.setOut(stdout);
        }
        return out.toString();
    }

    private static String config(String name, String... lines) throws IOException {
        File file = new File(tmp.getRoot(), name + ".properties");
        // One property per line, in the order given.
        Files.write(file.toPath(), Arrays.asList(lines));
        return file.getPath();
    }

    private static String[] concat(List<String> args, String... more) {
        // A copy, so the caller's list keeps its values for the next call.
        List<String> all = new ArrayList<String>(args);
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    private static String read(File file) throws IOException {
        // Decoded with the platform default charset, as Export is expected to write the files.
        return new String(Files.readAllBytes(file.toPath()));
    }
}
