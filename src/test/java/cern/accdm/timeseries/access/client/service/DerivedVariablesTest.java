/*
 * Drives TimeseriesDataService and MetaDataService against the server that TestLoggingServer
 * starts, and checks the values produced for derived and virtual variables under each derivation
 * selection. The class hook starts the server and builds the shared MetaDataService before any
 * test runs. Each test builds its own TimeseriesDataService, so a selection or derivation time set
 * in one test never reaches the other. Variables are looked up by name through variable. Results
 * are flattened for comparison by slots for vector data and by points for scalar series.
 */
package cern.accdm.timeseries.access.client.service;

import static cern.accdm.timeseries.access.client.service.VersionedVariablesTest.values;
import static cern.accdm.timeseries.access.stub.LoggingData.stamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatistics;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

/**
 * Each derivation class of derived/** computes its variable from the stand-in's data, loaded by the class name
 * the server sends with the variable's derivations.
 */
public class DerivedVariablesTest {

    /**
     * One-hour window shared by every request; points also measures its minutes from START.
     */
    private static final Timestamp START = stamp("2020-01-01 01:00:00");

    private static final Timestamp END = stamp("2020-01-01 02:00:00");

    /**
     * Set once in startServer and read by variable, so no test can look up a variable before the
     * class hook has run.
     */
    private static MetaDataService metaData;

    @BeforeClass
    public static void startServer() throws Exception {
        TestLoggingServer.start();
        metaData = new MetaDataService("VV", "vv.user");
    }

    @Test
    public void derivesEachClass() throws Exception {
        // A fresh service starts with its default derivation selection, which is what the first
        // intensity assertion below reads.
        TimeseriesDataService service = new TimeseriesDataService(DataLocationPreferences.LDB_PRO, "VV", "vv.user");

        // bctfr: a correction of the variable's own vector, V1 or V2 by the selection
        Variable intensity = variable("VV.BCTFR:BUNCH_INTENSITY");
        // Read before any setDerivationSelection call, so these six slots show the default
        // selection's result.
        assertEquals(Arrays.asList(2.01E10, 3.1E9, 1E8, 1.3E9, 4E8, 4E8), slots(service, intensity));
        service.setDerivationSelection(DerivationSelection.BEST_NOW);
        assertEquals(Arrays.asList(2E10, 0.0, 0.0, 1.2E9, 0.0, 0.0), slots(service, intensity));
        // BEST_AT_SPECIFIED_TIME takes its time from setDerivationTime, so the time is set before
        // the next read.
        service.setDerivationSelection(DerivationSelection.BEST_AT_SPECIFIED_TIME);
        service.setDerivationTime(stamp("2020-02-01 00:00:00"));
        assertEquals(Arrays.asList(2.3E10, 0.0, 0.0, 1.2E9, 0.0, 3E8), slots(service, intensity));
        // AVAILABLE_AT_TIME_OF_DATA gives here the same slots as the specified-time selection
        // above.
        service.setDerivationSelection(DerivationSelection.AVAILABLE_AT_TIME_OF_DATA);
        assertEquals(Arrays.asList(2.3E10, 0.0, 0.0, 1.2E9, 0.0, 3E8), slots(service, intensity));
        // Restored to RAW so that every virtual-variable check below runs under RAW, which the
        // next comment's claim depends on.
        service.setDerivationSelection(DerivationSelection.RAW);

        // virtual variables are derived even when RAW is selected
        Variable bsrts = variable("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V");
        // Expected values are kept as unevaluated products so each factor stays visible; values,
        // shared with VersionedVariablesTest, lists the doubles in stamp order, two points here.
        assertEquals(Arrays.asList(1.0 / 200 * 450 * 0.12 / 0.938, 4.0 / 200 * 6500 * 0.12 / 0.938),
                values(service.getDataInTimeWindow(bsrts, START, END)));
        assertEquals(Arrays.asList(9.0 / 166 * 450 * 0.12 / 0.938),
                values(service.getDataInTimeWindow(variable("VV.LHC.BWS.5R4.B1H:NORM_EMIT"), START, END)));
        // Each "MINUTE=VALUE" pair is measured from START, so "10=1.0" is a value of 1.0 stamped
        // ten minutes into the window.
        assertEquals("0=0.0 10=1.0 20=0.0",
                points(service.getDataInTimeWindow(variable("LHC:BEAM_PRESENCE_B1_AND_B2"), START, END)));
        assertEquals("0=1.0 30=0.0 40=1.0",
                points(service.getDataInTimeWindow(variable("LHC:BEAM_PRESENCE_B1_OR_B2"), START, END)));
        TimeseriesDataSet fast = service.getDataInTimeWindow(variable("VV.HF"), START, END);
        assertEquals(Arrays.asList(1.5, 2.5), values(fast));
        // Sub-millisecond precision must survive derivation: the first stamp's nanosecond field is
        // 123, and the second lands half a second after 01:00:20.
        assertEquals(123, fast.getTimeSeriesData(0).getStamp().getNanos());
        assertEquals(stamp("2020-01-01 01:00:20.500"), fast.getTimeSeriesData(1).getStamp());

        // the driving variable stands for a virtual one in statistics
        VariableStatistics stats = service.getVariableStatisticsOverMultipleVariablesInTimeWindow(
                metaData.getVariablesWithNameInListofStrings(Arrays.asList(bsrts.getVariableName())), START, END)
                .getVariableStatistics(bsrts.getVariableName());
        // The statistics are requested and read back under the virtual variable's own name; the
        // count of 2 matches the two derived points read above.
        assertEquals(2, stats.getValueCount());
        assertNull(stats.getAvgValue());
        // A second lookup by the same name gives a Variable whose getDrivingVariable reports the
        // name of the variable it is driven by.
        Variable another = variable("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V");
        service.setDrivingVariable(another);
        assertEquals("LHC.BSRCTL.B1:CORR_SIGMA_V", another.getDrivingVariable());
    }

    /** A derivation that fails for a missing input leaves no request behind for the next one of its class. */
    @Test
    public void derivesAgainAfterAFailedDerivation() throws Exception {
        // A new service, so nothing from derivesEachClass carries over.
        TimeseriesDataService service = new TimeseriesDataService(DataLocationPreferences.LDB_PRO, "VV", "vv.user");
        try {
            service.getDataInTimeWindow(variable("LHC.EIS:BEAM_COMBINED_STATUS"), START, END);
            // Reached only if the derivation does not throw, which fails the test.
            fail();
        } catch (DataAccessException e) {
            assertEquals(6, e.getErrorCode());
            // The message is passed as the assertion text, so a mismatch shows the whole server
            // message.
            assertTrue(e.getMessage(), e.getMessage().contains("RD34.LR3:ST_FAILURE_WIC not found"));
        }
        // The same check as in derivesEachClass; it must still pass right after the failed
        // derivation above.
        assertEquals("0=1.0 30=0.0 40=1.0",
                points(service.getDataInTimeWindow(variable("LHC:BEAM_PRESENCE_B1_OR_B2"), START, END)));
    }

    private static Variable variable(String name) {
        // A one-name list is sent, and the variable is then picked out of the returned set by that
        // same name.
        VariableSet found = metaData.getVariablesWithNameInListofStrings(Arrays.asList(name));
        return found.getVariable(name);
    }

    /** Slots 0 to 4 and 3563 of the one vector in the window. */
    private static List<Double> slots(TimeseriesDataService service, Variable variable) throws Exception {
        TimeseriesDataSet data = service.getDataInTimeWindow(variable, START, END);
        // Exactly one vector must be stamped in the window; otherwise the slot reads below would
        // compare the wrong record.
        assertEquals(1, data.size());
        double[] values = data.getTimeSeriesData(0).getDoubleValues();
        // Checked before indexing, so a shorter vector fails as an assertion rather than an
        // ArrayIndexOutOfBoundsException at slot 3563, the last index.
        assertEquals(3564, values.length);
        List<Double> slots = new ArrayList<Double>();
        for (int slot : new int[] { 0, 1, 2, 3, 4, 3563 }) {
            slots.add(values[slot]);
        }
        return slots;
    }

    /** "MINUTE=VALUE" of each point, the minutes after START. */
    private static String points(TimeseriesDataSet data) throws NoSuchMethodException {
        StringBuilder text = new StringBuilder();
        for (TimeseriesData point : data) {
            // The separator goes only before non-first entries; minutes come from integer division
            // of the millisecond offset, so a point 10 min 30 s after START prints as 10.
            text.append(text.length() > 0 ? " " : "").append((point.getStamp().getTime() - START.getTime()) / 60000)
                    .append('=').append(point.getDoubleValue());
        }
        return text.toString();
    }
}
