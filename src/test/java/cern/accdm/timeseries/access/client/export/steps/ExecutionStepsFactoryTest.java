/*
 * Runs three ExecutionPlans built by ExecutionStepsFactory against a class-wide test logging
 * server and compares the JSON each final step writes. Each plan adds the parameter definition
 * step first, then a time-window step, then a final flush step. The plain window yields all three
 * acquisitions. Adding the fundamentals step before the filtered window keeps two of them. A
 * window with no values writes no file at all.
 */
package cern.accdm.timeseries.access.client.export.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cern.accdm.timeseries.access.client.config.ConfigProperties;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.stub.LoggingData;
import cern.accdm.timeseries.access.stub.LoggingDataServer;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

/** The steps of ExecutionStepsFactory, against the data of logging-data/acquired-values.txt. */
public class ExecutionStepsFactoryTest {

    /**
     * Expected JSON entries in acquisition order: each acqStamp trails its cycleStamp by 500 ms,
     * and entries are 10 s apart. SECOND is the only one with selector SPS.USER.B. THIRD alone
     * carries the nested img array.
     */
    private static final String FIRST = "{\"acqStamp\":1577836810500,\"cycleStamp\":1577836810000,\"selector\":\"SPS.USER.A\","
            + "\"value\":{\"pos\":1.5,\"n\":3,\"prof\":[1.0,2.0,3.0],\"mode\":\"ON\"}}";
    private static final String SECOND = "{\"acqStamp\":1577836820500,\"cycleStamp\":1577836820000,\"selector\":\"SPS.USER.B\","
            + "\"value\":{\"pos\":2.5,\"n\":4,\"prof\":[4.0,5.0,6.0],\"mode\":\"OFF\"}}";
    private static final String THIRD = "{\"acqStamp\":1577836830500,\"cycleStamp\":1577836830000,\"selector\":\"SPS.USER.A\","
            + "\"value\":{\"pos\":3.5,\"n\":5,\"prof\":[7.0,8.0,9.0],\"mode\":\"ON\",\"img\":[[1.0,2.0],[3.0,4.0]]}}";

    /**
     * Started once for the class; its data also provides the AV:FUND variable used as the
     * fundamentals set.
     */
    private static LoggingDataServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestLoggingServer.start();
    }

    @Test
    public void plansWriteAcquiredValuesToJson() throws Exception {
        ConfigProperties config = new ConfigProperties();
        config.setApplicationName("app");
        config.setClientName("user");
        ExecutionStepsFactory factory = new ExecutionStepsFactory(config);
        factory.setDataLocationPreferences(DataLocationPreferences.LDB_DEV);
        Timestamp start = LoggingData.stamp("2020-01-01 00:00:00");
        // A window from 00:00:00 to 00:00:59 covers all three acquisitions.
        Timestamp end = LoggingData.stamp("2020-01-01 00:00:59");

        Path plain = folder.getRoot().toPath().resolve("plain.json");
        ExecutionPlan plan = new ExecutionPlan();
        plan.addExecutionStep(factory.getJapcParameterDefinition("AV.BPM/Acquisition"));
        plan.addExecutionStep(factory.getApvInTimeWindow(start, end));
        plan.addFinalStep(factory.flushAPVToJson(plain, true));
        plan.execute();
        // Whitespace is stripped before comparing, so only the content of this output is checked,
        // not its layout.
        assertEquals("[" + FIRST + "," + SECOND + "," + THIRD + "]", read(plain).replaceAll("\\s", ""));

        Path filtered = folder.getRoot().toPath().resolve("filtered.json");
        plan = new ExecutionPlan();
        plan.addExecutionStep(factory.getJapcParameterDefinition("AV.BPM/Acquisition"));
        // The fundamentals step comes before getApvInTimeWindowFiltered, which filters by the set
        // it registers; SECOND is dropped.
        plan.addExecutionStep(factory.getFundamentalsStep(new VariableSetImpl(server.getData().variable("AV:FUND"))));
        plan.addExecutionStep(factory.getApvInTimeWindowFiltered(start, end));
        plan.addFinalStep(factory.flushAPVToJson(filtered, false));
        plan.execute();
        // This output is compared verbatim, with no whitespace stripping, so it must hold no
        // spaces or line breaks.
        assertEquals("[" + FIRST + "," + THIRD + "]", read(filtered));

        Path empty = folder.getRoot().toPath().resolve("empty.json");
        plan = new ExecutionPlan();
        plan.addExecutionStep(factory.getJapcParameterDefinition("AV.BPM/Acquisition"));
        // A window that starts and ends at the same instant, 00:00:59, holds no acquisition.
        plan.addExecutionStep(factory.getApvInTimeWindow(end, end));
        plan.addFinalStep(factory.flushAPVToJson(empty, false));
        plan.execute();
        // With nothing to flush, the final step must not create the file.
        assertFalse(Files.exists(empty));
    }

    /**
     * Reads the whole file as UTF-8.
     */
    private static String read(Path path) throws Exception {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
