/*
 * Starts a stub logging server, looks variables up by name through a shared MetaDataService, then
 * reads one corrected variable through services built with different derivation selections. It
 * compares the numbers each read path returns, so a path that ignores the selection shows raw
 * values where corrected ones are expected. The second test checks that statistics filtered by
 * fundamentals keep one entry per requested variable. The expected numbers hold only for the data
 * that TestLoggingServer.start() serves.
 */
package cern.accdm.timeseries.access.client.service;

import static cern.accdm.timeseries.access.stub.LoggingData.stamp;
import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.spi.VariableValueFilterPropertiesImpl;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

/** A versioned (corrected) variable read through TimeseriesDataService under each derivation selection. */
public class VersionedVariablesTest {

    /**
     * START and END bound a three-minute window, and the assertions imply four samples in it, one
     * per minute, with both ends counted as inside.
     */
    private static final Timestamp START = stamp("2020-01-01 00:00:00");

    private static final Timestamp END = stamp("2020-01-01 00:03:00");

    private static MetaDataService metaData;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started first so that the metadata lookups and data reads in the tests have a server to
        // reach.
        TestLoggingServer.start();
        metaData = new MetaDataService("VV", "vv.user");
    }

    @Test
    public void servesTheVersionOfTheSelection() throws Exception {
        // Built without a selection, this service is expected to return the values as first
        // logged: 1, 2, 3, 4.
        TimeseriesDataService raw = new TimeseriesDataService(DataLocationPreferences.LDB_PRO, "VV", "vv.user");
        // BEST_NOW takes no time, hence null; under it the second and third samples read as their
        // latest corrections, 20 and 300.
        TimeseriesDataService best = new TimeseriesDataService(DataLocationPreferences.LDB_PRO, "VV", "vv.user",
                DerivationSelection.BEST_NOW, null);
        // With BEST_AT_SPECIFIED_TIME in mid-February the third sample still reads 30, so its
        // later correction to 300 is not yet in force.
        TimeseriesDataService atTime = new TimeseriesDataService(DataLocationPreferences.LDB_PRO, "VV", "vv.user",
                DerivationSelection.BEST_AT_SPECIFIED_TIME, stamp("2020-02-15 00:00:00"));
        Variable corr = variables("VV.CORR").getVariable("VV.CORR");
        VariableSet fundamentals = variables("VV.FUND");

        assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0), values(raw.getDataInTimeWindow(corr, START, END)));
        assertEquals(Arrays.asList(1.0, 20.0, 300.0, 4.0), values(best.getDataInTimeWindow(corr, START, END)));
        assertEquals(Arrays.asList(1.0, 20.0, 30.0, 4.0), values(atTime.getDataInTimeWindow(corr, START, END)));

        // Keeps values strictly above 2.5: raw gives 3, 4, and BEST_NOW gives 20, 300, 4, since
        // only the first sample, 1, stays below.
        VariableValueFilterPropertiesImpl above = new VariableValueFilterPropertiesImpl(FilterValue.GREATER, null,
                new Double[] { 2.5 });
        assertEquals(Arrays.asList(3.0, 4.0), values(raw.getDataInTimeWindowFilteredByValues(corr, START, END, above)));
        assertEquals(Arrays.asList(20.0, 300.0, 4.0),
                values(best.getDataInTimeWindowFilteredByValues(corr, START, END, above)));
        // The fundamental filter keeps the 00:01 and 00:02 samples: raw 2, 3, and as of
        // mid-February 20, 30.
        assertEquals(Arrays.asList(2.0, 3.0),
                values(raw.getDataInTimeWindowFilteredByFundamentals(corr, START, END, fundamentals)));
        assertEquals(Arrays.asList(20.0, 30.0),
                values(atTime.getDataInTimeWindowFilteredByFundamentals(corr, START, END, fundamentals)));

        // at timestamps: the versioned fetch needs a time range (mended)
        List<Timestamp> stamps = Arrays.asList(stamp("2020-01-01 00:01:00"), stamp("2020-01-01 00:02:00"));
        // Both stamps fall exactly on the second and third samples.
        assertEquals(Arrays.asList(2.0, 3.0), values(raw.getDataFilteredByTimestamps(corr, stamps)));
        assertEquals(Arrays.asList(20.0, 300.0), values(best.getDataFilteredByTimestamps(corr, stamps)));

        // Halfway between the second and third samples, so the last value before it is the 00:01
        // sample and the next after it is the 00:02 sample.
        Timestamp between = stamp("2020-01-01 00:01:30");
        assertEquals(2.0, raw.getLastDataPriorToTimestampWithinDefaultInterval(corr, between).getDoubleValue(), 0);
        assertEquals(20.0, best.getLastDataPriorToTimestampWithinDefaultInterval(corr, between).getDoubleValue(), 0);
        assertEquals(3.0, raw.getNextDataAfterTimestampWithinDefaultInterval(corr, between).getDoubleValue(), 0);
        assertEquals(30.0, atTime.getNextDataAfterTimestampWithinDefaultInterval(corr, between).getDoubleValue(), 0);

        // SUM over the window: raw 1 + 2 + 3 + 4 = 10, BEST_NOW 1 + 20 + 300 + 4 = 325.
        assertEquals(10.0, raw.getDataForVariableAggregated(corr, START, END, ScaleAlgorithm.SUM).getDoubleValue(), 0);
        assertEquals(325.0, best.getDataForVariableAggregated(corr, START, END, ScaleAlgorithm.SUM).getDoubleValue(),
                0);
        assertEquals(4.0, raw.getDataHavingMaxValueInTimeWindow(corr, START, END).getDoubleValue(), 0);
        // The largest BEST_NOW value, 300, belongs to the 00:02 sample, so here the stamp rather
        // than the value is checked.
        assertEquals(stamp("2020-01-01 00:02:00"), best.getDataHavingMaxValueInTimeWindow(corr, START, END).getStamp());
        assertEquals(1.0, atTime.getDataHavingMinValueInTimeWindow(corr, START, END).getDoubleValue(), 0);

        VariableSet onlyCorr = variables("VV.CORR");
        // Statistics over a one-variable set must follow the selection too: the maximum is 4 raw
        // against 300 under BEST_NOW.
        assertEquals(4, raw.getVariableStatisticsOverMultipleVariablesInTimeWindow(onlyCorr, START, END)
                .getVariableStatistics("VV.CORR").getMaxValue().intValue());
        assertEquals(300, best.getVariableStatisticsOverMultipleVariablesInTimeWindow(onlyCorr, START, END)
                .getVariableStatistics("VV.CORR").getMaxValue().intValue());

        // the caller changes the selection and the time of an existing service
        raw.setDerivationSelection(DerivationSelection.BEST_AT_SPECIFIED_TIME);
        // With the derivation time moved to mid-March, the 300 correction of the third sample is
        // in force, so this service now matches BEST_NOW.
        raw.setDerivationTime(stamp("2020-03-15 00:00:00"));
        assertEquals(Arrays.asList(1.0, 20.0, 300.0, 4.0), values(raw.getDataInTimeWindow(corr, START, END)));
        // AVAILABLE_AT_TIME_OF_DATA brings back the raw values, the same as a service built
        // without a selection.
        raw.setDerivationSelection(DerivationSelection.AVAILABLE_AT_TIME_OF_DATA);
        assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0), values(raw.getDataInTimeWindow(corr, START, END)));
    }

    @Test
    public void filteredStatisticsKeepVersionedVariablesAndTheFilter() {
        TimeseriesDataService best = new TimeseriesDataService(DataLocationPreferences.LDB_PRO, "VV", "vv.user",
                DerivationSelection.BEST_NOW, null);
        // A name outside the VV stub variables; the statistics are expected to still hold an entry
        // for it, with zero values.
        String virtual = "LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V";
        VariableSet mixed = variables("VV.CORR", "VV.PLAIN", virtual);
        // Filtered by VV.FUND, each VV variable keeps two samples; for VV.CORR these are 20 and
        // 300, hence the maximum of 300.
        VariableStatisticsSet stats = best.getVariableStatisticsOverTimeWindowFilteredByfundamentals(mixed, START,
                END, variables("VV.FUND"));
        // Checking that the lookup found all three names makes the later size of 3 show that no
        // variable was dropped from the statistics.
        assertEquals(3, mixed.size());
        assertEquals(3, stats.size());
        assertEquals(0, stats.getVariableStatistics(virtual).getValueCount());
        assertEquals(300, stats.getVariableStatistics("VV.CORR").getMaxValue().intValue());
        assertEquals(2, stats.getVariableStatistics("VV.CORR").getValueCount());
        assertEquals(2, stats.getVariableStatistics("VV.PLAIN").getValueCount());
        assertEquals(7, stats.getVariableStatistics("VV.PLAIN").getMaxValue().intValue());
    }

    /**
     * Looks all given names up in one call on the shared metaData.
     */
    private static VariableSet variables(String... names) {
        return metaData.getVariablesWithNameInListofStrings(Arrays.asList(names));
    }

    /**
     * Flattens a result to its double values in iteration order, so list equality checks both the
     * values and their order.
     */
    static List<Double> values(Iterable<TimeseriesData> data) throws NoSuchMethodException {
        List<Double> values = new ArrayList<Double>();
        for (TimeseriesData sample : data) {
            values.add(sample.getDoubleValue());
        }
        return values;
    }
}
