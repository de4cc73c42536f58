/*
 * Verifies TimeseriesDataService's read, filter, time-scaling, aggregation, statistics and
 * multi-column methods on the data TestLoggingServer loads, all stamped on 2020-01-01. Variables
 * are taken by name from the server's LoggingData (v) and grouped with set, so requests use the
 * Variable objects the server holds. Each result is rendered by a str overload as "HH:mm=value"
 * pairs printed in UTC and compared with one expected line, which keeps the expected data in the
 * assertion. Rejections go through assertError, which checks the DataAccessException code. W0 to
 * W1 is the default window, and MIN is the interval unit for every scaling request built by p.
 */
package cern.accdm.timeseries.access.client.service;

import static cern.accdm.timeseries.access.domain.constants.FilterValue.*;
import static cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm.*;
import static cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection.*;
import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.remoting.RemoteLookupFailureException;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatistics;
import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatistics;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterMap;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterMapFactory;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterProperties;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.spi.VariableValueFilterPropertiesImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericData;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.stub.LoggingData;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

/** TimeseriesDataService against the logging stand-in, on the data of logging-data/timeseries.txt. */
public class TimeseriesDataServiceTest {

    /**
     * This field shadows the on-demand static import of ScaleAlgorithm.MIN, which is why the
     * scaling tests write ScaleAlgorithm.MIN in full.
     */
    private static final LoggingTimeInterval MIN = LoggingTimeInterval.MINUTE;
    private static final Timestamp W0 = t("10:00");
    private static final Timestamp W1 = t("11:00");

    /**
     * Filled by startServer from the started server; v reads variables from it.
     */
    private static LoggingData data;
    private static TimeseriesDataService tds;
    /**
     * Resolved once before any test; TS.NUM holds 1 at 09:00, then 2, 4, 6, 3 and 8 at 10:00,
     * 10:10, 10:20, 10:25 and 10:40, and 10 at 11:30.
     */
    private static Variable num, num2, stat, txt, vec, fundA, fundB;

    @BeforeClass
    public static void startServer() throws Exception {
        data = TestLoggingServer.start().getData();
        tds = new TimeseriesDataService(DataLocationPreferences.LDB_PRO, "timeseries-test", "tester");
        num = v("TS.NUM");
        num2 = v("TS.NUM2");
        stat = v("TS.STAT");
        txt = v("TS.TXT");
        vec = v("TS.VEC");
        fundA = v("TS.FUND.A");
        fundB = v("TS.FUND.B");
    }

    @Test
    public void fundamentalDataAndStatisticsByNamePattern() {
        // The fundamentals are active at three stamps, and only those rows are listed.
        assertEquals("10:10=SFT 10:25=MD 10:40=SFT",
                str(tds.getFundamentalDataInTimeWindowWithFundamentalNamesLikePattern("TS.FUND.%", W0, W1)));
        FundamentalVariableStatisticsSet stats = tds
                .getFundamentalStatisticsOverTimeWindowWithFundamentalNamesLikePattern("TS.FUND.%", W0, W1);
        // One entry per fundamental name: A occurs twice and B once, matching the three stamps
        // above.
        assertEquals(2, stats.size());
        assertEquals("TS.FUND.A SFT 2 3000.0 10:10 10:40", str(stats.getFundamentalStatistics(0)));
        assertEquals("TS.FUND.B MD 1 2100.0 10:25 10:25", str(stats.getFundamentalStatistics(1)));
    }

    @Test
    public void dataInWindowWithLastPriorOrLastWhenEmpty() {
        // Only values inside the window appear; the 09:00 and 11:30 values of TS.NUM fall outside.
        assertEquals("10:00=2 10:10=4 10:20=6 10:25=3 10:40=8", str(tds.getDataInTimeWindow(num, W0, W1)));
        assertEquals("10:10=7 10:40=6", str(tds.getDataInTimeWindow(stat, W0, W1)));
        assertEquals("10:10=on 10:25=standby 10:40=on", str(tds.getDataInTimeWindow(txt, W0, W1)));
        assertEquals("10:10=[4.0, 5.0] 10:40=[0.0, 9.0, 1.0, 2.0]", str(tds.getDataInTimeWindow(vec, W0, W1)));
        assertEquals("10:10=SFT 10:40=SFT", str(tds.getDataInTimeWindow(fundA, W0, W1)));
        // The prior-value variant adds the last value before the window, here 09:00=1, ahead of
        // the window's own data.
        assertEquals("09:00=1 10:00=2 10:10=4 10:20=6 10:25=3 10:40=8",
                str(tds.getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(num, W0, W1)));
        assertEquals("09:50=off 10:10=on",
                str(tds.getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(txt, W0, t("10:20"))));
        // The window from 10:41 to 10:59 is empty, so the last earlier value, 10:40=8, is returned
        // instead.
        assertEquals("10:40=8",
                str(tds.getDataInTimeWindowOrLastDataPriorToWindowWithinDefaultInterval(num, t("10:41"), t("10:59"))));
        // The window is empty and an hour's lookback reaches the 09:30 value; with a one-minute
        // lookback, as in the next call, it finds nothing and the set is empty rather than null.
        assertEquals("09:30=5", str(tds.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(stat, t("10:01"),
                t("10:05"), LoggingTimeInterval.HOUR)));
        assertEquals("", str(tds.getDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(stat, t("10:01"),
                t("10:05"), MIN)));
        // With a null interval and a filter on TS.FUND.B, the fallback value is the one at 10:25,
        // the only stamp where that fundamental is active.
        assertEquals("10:25=3", str(tds.getDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
                num, t("10:41"), t("10:59"), null, set("TS.FUND.B"))));
    }

    @Test
    public void dataFilteredByFundamentalsValuesAndBoth() {
        // TS.FUND.A is active at 10:10 and 10:40, so only those stamps survive the filter.
        TimeseriesDataSet filtered = tds.getDataInTimeWindowFilteredByFundamentals(num, W0, W1, set("TS.FUND.A"));
        assertEquals("10:10=4 10:40=8", str(filtered));
        // The filtered result records the names of the fundamentals applied; they are read through
        // TimeseriesDataSetImpl.
        assertEquals("[TS.FUND.A]", String.valueOf(((TimeseriesDataSetImpl) filtered).getFundamentalNames()));
        assertEquals("10:10=on 10:40=on", str(tds.getDataInTimeWindowFilteredByFundamentals(txt, W0, W1, set("TS.FUND.A"))));
        assertEquals("10:10=[4.0, 5.0] 10:40=[0.0, 9.0, 1.0, 2.0]",
                str(tds.getDataInTimeWindowFilteredByFundamentals(vec, W0, W1, set("TS.FUND.A"))));
        // GREATER 3.5 keeps 4, 6 and 8 and drops 2 and 3.
        assertEquals("10:10=4 10:20=6 10:40=8", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(GREATER, null, 3.5))));
        assertEquals("10:10=on 10:40=on", str(tds.getDataInTimeWindowFilteredByValues(txt, W0, W1, f(EQUALS, null, "on"))));
        // The later vector holds 9, which exceeds 8, so it is kept whole; the earlier one, [4, 5],
        // has no such element.
        assertEquals("10:40=[0.0, 9.0, 1.0, 2.0]",
                str(tds.getDataInTimeWindowFilteredByValues(vec, W0, W1, f(GREATER, SINGLE_ELEMENT, 8.0))));
        VariableSet ab = set("TS.FUND.A", "TS.FUND.B");
        // A or B covers 10:10, 10:25 and 10:40; the value filter then drops the 3 at 10:25.
        assertEquals("10:10=4 10:40=8",
                str(tds.getDataInTimeWindowFilteredByFundamentalsAndValues(num, W0, W1, ab, f(GREATER, null, 3.5))));
        assertEquals("10:25=standby", str(tds.getDataInTimeWindowFilteredByFundamentalsAndValues(txt, W0, W1, ab,
                f(NOT_IN, null, new String[] { "on" }))));
        // An ordering comparison on a text variable is rejected with code 10.
        assertError(10, () -> tds.getDataInTimeWindowFilteredByValues(txt, W0, W1, f(GREATER, null, "on")));
    }

    @Test
    public void dataAtStampsAndAligned() {
        assertEquals("10:10=4 10:25=3",
                str(tds.getDataFilteredByTimestamps(num, Arrays.asList(t("10:10"), t("10:25"), t("10:30")))));
        assertEquals("10:10=on", str(tds.getDataFilteredByTimestamps(txt, Arrays.asList(t("10:10")))));
        TimeseriesDataSet driving = tds.getDataInTimeWindow(num, W0, W1);
        // Each driving stamp gets the text value in force at that moment: 10:00 takes the 09:50
        // "off", and 10:20 repeats 10:10's "on".
        assertEquals("10:00=off 10:10=on 10:20=on 10:25=standby 10:40=on", str(tds.getDataAlignedToTimestamps(txt, driving)));
        assertEquals("10:00=5 10:10=7 10:20=7 10:25=7 10:40=6", str(tds.getDataAlignedToTimestamps(stat, driving)));
        // a driving stamp before the aligned variable's first value gets no entry
        assertEquals("10:00=5 10:10=7 10:20=7 10:25=7 10:40=6",
                str(tds.getDataAlignedToTimestamps(stat, tds.getDataInTimeWindow(num, t("09:00"), W1))));
        // Data from 10:00 to 10:15 is moved by two hours, the gap between the last two arguments,
        // so 10:10 becomes 12:10.
        assertEquals("12:00=2 12:10=4", str(tds.getDataAlignedToTimeWindow(num, W0, t("10:15"), W0, t("12:00"))));
        // An empty stamp list is rejected with code 10.
        assertError(10, () -> tds.getDataFilteredByTimestamps(num, Arrays.<Timestamp>asList()));
    }

    @Test
    public void timeScaledDataAndAggregatedVariables() {
        // SUM over 20-minute buckets that include their start and exclude their end: 2+4=6, 6+3=9,
        // and 8 alone; 11:00 starts no bucket.
        assertEquals("10:00=6 10:20=9 10:40=8", str(tds.getDataInFixedIntervals(num, W0, W1, p(SUM, 20))));
        Timestamp s = t("10:05");
        Timestamp e = t("11:05");
        // REPEAT takes the last value at or before each bucket start: 10:05 gets 10:00's 2, and
        // 10:25 gets the 3 stamped exactly then.
        assertEquals("10:05=2 10:25=3 10:45=8", str(tds.getDataInFixedIntervals(num, s, e, p(REPEAT, 20))));
        // REPEAT reaches before the window: 10:05 takes TS.STAT's 09:30 value of 5.
        assertEquals("10:05=5 10:25=7 10:45=6", str(tds.getDataInFixedIntervals(stat, s, e, p(REPEAT, 20))));
        assertEquals("10:05=off 10:25=standby 10:45=on", str(tds.getDataInFixedIntervals(txt, s, e, p(REPEAT, 20))));
        assertEquals("10:05=[1.0, 2.0, 3.0] 10:25=[4.0, 5.0] 10:45=[0.0, 9.0, 1.0, 2.0]",
                str(tds.getDataInFixedIntervals(vec, s, e, p(REPEAT, 20))));
        // TS.FUND.A has no value before 10:05, so that bucket prints null.
        assertEquals("10:05=null 10:25=SFT 10:45=SFT", str(tds.getDataInFixedIntervals(fundA, s, e, p(REPEAT, 20))));
        // Linear interpolation between neighbours: 10:05 lies halfway from 2 to 4, giving 3, and
        // 10:15 halfway from 4 to 6, giving 5.
        assertEquals("10:05=3 10:15=5 10:25=3", str(tds.getDataInFixedIntervals(num, s, t("10:35"), p(INTERPOLATE, 10))));
        // The variables' values are pooled per bucket: 2+4+10=16 and 6+3+20=29.
        assertEquals("10:00=16 10:20=29 10:40=8",
                str(tds.getDataForMultipleVariablesAggregatedInFixedIntervals(set("TS.NUM", "TS.NUM2"), W0, W1, p(SUM, 20))));
        // SUM is rejected for a text variable with code 10.
        assertError(10, () -> tds.getDataInFixedIntervals(txt, W0, W1, p(SUM, 20)));
    }

    @Test
    public void lastAndNextValues() {
        assertEquals("10:00=2", str(tds.getLastDataPriorToTimestampWithinDefaultInterval(num, t("10:05"))));
        // The nearest earlier value, at 09:00, is 59 minutes back, outside a one-minute lookback,
        // so null is returned; an hour reaches it.
        assertNull(tds.getLastDataPriorToTimestampWithinUserInterval(num, t("09:59"), MIN));
        assertEquals("09:00=1", str(tds.getLastDataPriorToTimestampWithinUserInterval(num, t("09:59"), LoggingTimeInterval.HOUR)));
        assertEquals("10:10=4",
                str(tds.getLastDataPriorToTimestampWithinDefaultIntervalFilteredByFundamentals(num, t("10:30"), set("TS.FUND.A"))));
        // The latest TS.FUND.A stamp before 10:30 is 10:10, twenty minutes back, beyond the
        // one-minute interval.
        assertNull(tds.getLastDataPriorToTimestampWithinUserIntervalFilteredByFundamentals(num, t("10:30"), MIN, set("TS.FUND.A")));
        // The default lookahead reaches 11:30 from 10:41, which a one-minute interval does not.
        assertEquals("11:30=10", str(tds.getNextDataAfterTimestampWithinDefaultInterval(num, t("10:41"))));
        assertNull(tds.getNextDataAfterTimestampWithinUserInterval(num, t("10:41"), MIN));
        assertEquals("10:25=3",
                str(tds.getNextDataAfterTimestampWithinDefaultIntervalFilteredByFundamentals(num, t("10:11"), set("TS.FUND.B"))));
        assertNull(tds.getNextDataAfterTimestampWithinUserIntervalFilteredByFundamentals(num, t("10:11"), MIN, set("TS.FUND.B")));
        assertEquals("10:10=on", str(tds.getLastDataPriorToTimestampWithinDefaultInterval(txt, t("10:20"))));
        assertEquals("10:10=7", str(tds.getLastDataPriorToTimestampWithinDefaultInterval(stat, t("10:20"))));
        assertEquals("10:40=[0.0, 9.0, 1.0, 2.0]", str(tds.getNextDataAfterTimestampWithinDefaultInterval(vec, t("10:11"))));
        assertEquals("10:25=MD", str(tds.getNextDataAfterTimestampWithinDefaultInterval(fundB, W0)));
    }

    @Test
    public void aggregateAndExtremeValues() {
        // The aggregate is stamped at the window start: 5 values summing to 23 give an average of
        // 23/5 = 4.6.
        assertEquals("10:00=5", str(tds.getDataForVariableAggregated(num, W0, W1, COUNT)));
        assertEquals("10:00=4.6", str(tds.getDataForVariableAggregated(num, W0, W1, AVG)));
        assertEquals("10:00=23", str(tds.getDataForVariableAggregated(num, W0, W1, SUM)));
        // TS.STAT has 7 and 6 in the window, averaging 6.5.
        assertEquals("10:00=6.5", str(tds.getDataForVariableAggregated(stat, W0, W1, AVG)));
        assertEquals("10:00=3", str(tds.getDataForVariableAggregated(txt, W0, W1, COUNT)));
        // An empty window yields null, not a zero sum.
        assertNull(tds.getDataForVariableAggregated(num, t("10:41"), t("10:59"), SUM));
        assertEquals("10:00=2", str(tds.getDataHavingMinValueInTimeWindow(num, W0, W1)));
        assertEquals("10:40=8", str(tds.getDataHavingMaxValueInTimeWindow(num, W0, W1)));
        TimeseriesData min = tds.getDataHavingMinValueInTimeWindow(stat, W0, W1);
        // The minimum of TS.STAT is returned as NumericStatusData, which carries its status.
        assertEquals("10:40=6 OK", str(min) + " " + ((NumericStatusData) min).getNumericStatus());
        // MAX is not accepted for whole-window aggregation here and fails with code 6.
        assertError(6, () -> tds.getDataForVariableAggregated(num, W0, W1, MAX));
    }

    @Test
    public void statisticsOverVariables() {
        VariableStatisticsSet stats = tds.getVariableStatisticsOverMultipleVariablesInTimeWindow(
                set("TS.NUM", "TS.TXT", "TS.STAT"), W0, W1);
        assertEquals(3, stats.size());
        // Fields are count, min, max, average and the first and last stamps; TS.STAT's "10:10
        // 10:40" below shows the stamps bound the window's data and do not follow where the min or
        // max occurred.
        assertEquals("5 2.0 8.0 4.6 10:00 10:40", str(stats.getVariableStatistics("TS.NUM")));
        // A text variable is counted, while its min, max and average stay null.
        assertEquals("3 null null null 10:10 10:40", str(stats.getVariableStatistics("TS.TXT")));
        assertEquals("2 6.0 7.0 6.5 10:10 10:40", str(stats.getVariableStatistics("TS.STAT")));
        stats = tds.getVariableStatisticsOverTimeWindowFilteredByfundamentals(set("TS.NUM", "TS.TXT"), W0, W1,
                set("TS.FUND.A"));
        // With TS.FUND.A, only 4 and 8 remain, averaging 6.
        assertEquals("2 4.0 8.0 6.0 10:10 10:40", str(stats.getVariableStatistics("TS.NUM")));
        assertEquals("2 null null null 10:10 10:40", str(stats.getVariableStatistics("TS.TXT")));
    }

    @Test
    public void vectorIndicesSizeDistributionAndHeapEstimate() {
        // Elements missing from a vector are skipped: [4, 5] has no index 3, so only index 1 is
        // kept.
        assertEquals("10:10=[5.0][1] 10:40=[9.0, 2.0][1, 3]",
                str(tds.getVectornumericDataInTimeWindowFilteredByVectorIndices(vec, W0, W1, new int[] { 1, 3 })));
        // The longest vector in the window has four elements.
        assertEquals(4, tds.getMaxVectornumericElementCountInTimeWindow(vec, W0, W1));
        TimeseriesDataSet distribution = tds.getDataDistribution(num, W0, W1, 2);
        assertEquals("10:00=1 10:40=1", str(distribution));
        // The result's metadata marks it as a distribution, not as plain data.
        assertTrue(distribution.getMetaData().isDataDistribution());
        // The delta of 0 means each estimate must match exactly.
        assertEquals(240, tds.getJVMHeapSizeEstimationForDataInTimeWindow(num, W0, W1, null, null), 0);
        assertEquals(144, tds.getJVMHeapSizeEstimationForDataInTimeWindow(num, W0, W1, null, p(SUM, 20)), 0);
        assertEquals(88, tds.getJVMHeapSizeEstimationForDataInTimeWindow(txt, W0, W1, set("TS.FUND.A"), null), 0);
    }

    @Test
    public void multiColumnForms() {
        VariableSet numTxt = set("TS.NUM", "TS.TXT");
        // Rows are the union of both variables' stamps, with null where a variable has no value at
        // that stamp.
        assertEquals("[UTC_STAMP, TS.NUM, TS.TXT] 10:00=[2, null] 10:10=[4, on] 10:20=[6, null] 10:25=[3, standby]"
                + " 10:40=[8, on]", str(tds.getMultiColumnDataInTimeWindow(numTxt, W0, W1)));
        assertEquals("[UTC_STAMP, TS.NUM, TS.TXT] 10:10=[4, on] 10:40=[8, on]",
                str(tds.getMultiColumnDataInTimeWindowFilteredByFundamentals(numTxt, W0, W1, set("TS.FUND.A"))));
        VariableValueFilterMap filters = VariableValueFilterMapFactory.createVariableValueFilterMap();
        filters.addVariableFilter(num, f(GREATER, null, 5.0));
        filters.addVariableFilter(txt, f(EQUALS, null, new String[] { "on" }));
        // A row stays if any column passes its filter, and failing cells become null: at 10:10 the
        // 4 fails while "on" passes, and the 10:00 and 10:25 rows are dropped entirely.
        assertEquals("[UTC_STAMP, TS.NUM, TS.TXT] 10:10=[null, on] 10:20=[6, null] 10:40=[8, on]",
                str(tds.getMultiColumnDataFilteredByValues(numTxt, W0, W1, filters)));
        assertEquals("[UTC_STAMP, TS.NUM, TS.TXT] 10:10=[null, on] 10:40=[8, on]", str(tds
                .getMultiColumnDataInTimeWindowFilteredByFundamentalsAndValues(numTxt, W0, W1, filters, set("TS.FUND.A"))));
        // The window is empty, so one row at 10:41 carries each variable's last earlier value.
        assertEquals("[UTC_STAMP, TS.NUM, TS.TXT] 10:41=[8, on]", str(tds
                .getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserInterval(numTxt, t("10:41"), t("10:59"),
                        LoggingTimeInterval.HOUR, true)));
        assertEquals("[UTC_STAMP, TS.NUM, TS.TXT] 10:25=[3, standby]",
                str(tds.getMultiColumnDataInTimeWindowOrLastDataPriorToWindowWithinUserIntervalFilteredByFundamentals(
                        numTxt, t("10:41"), t("10:59"), null, false, set("TS.FUND.B"))));
        // In multi-column form an empty bucket is null, whereas the single-variable form prints an
        // empty value.
        assertEquals("[UTC_STAMP, TS.NUM, TS.NUM2] 10:00=[6, 10] 10:20=[9, 20] 10:40=[8, null]",
                str(tds.getMultiColumnDataInFixedIntervals(set("TS.NUM", "TS.NUM2"), W0, W1, p(SUM, 20))));
        assertEquals("[UTC_STAMP, TS.NUM] 10:00=[4] 10:20=[null] 10:40=[8]", str(tds
                .getMultiColumnDataInFixedIntervalsFilteredByFundamentals(set("TS.NUM"), W0, W1, p(SUM, 20), set("TS.FUND.A"))));
        assertEquals("[UTC_STAMP, TS.NUM, TS.STAT] 10:00=[2, 5] 10:10=[4, 7] 10:20=[6, 7] 10:25=[3, 7] 10:40=[8, 6]",
                str(tds.getMultiColumnDataAlignedToTimestamps(set("TS.NUM", "TS.STAT"), tds.getDataInTimeWindow(num, W0, W1))));
        // A vector variable cannot join a multi-column request and fails with code 10.
        assertError(10, () -> tds.getMultiColumnDataInTimeWindow(set("TS.NUM", "TS.VEC"), W0, W1));
    }

    /** Each ScaleAlgorithm per interval, empty intervals, values around the window, filtered scaling. */
    @Test
    public void timeScalingRules() throws Exception {
        // Per-bucket average: (2+4)/2 = 3 and (6+3)/2 = 4.5.
        assertEquals("10:00=3 10:20=4.5 10:40=8", str(tds.getDataInFixedIntervals(num, W0, W1, p(AVG, 20))));
        assertEquals("10:00=2 10:20=3 10:40=8", str(tds.getDataInFixedIntervals(num, W0, W1, p(ScaleAlgorithm.MIN, 20))));
        assertEquals("10:00=4 10:20=6 10:40=8", str(tds.getDataInFixedIntervals(num, W0, W1, p(MAX, 20))));
        assertEquals("10:00=2 10:20=2 10:40=1", str(tds.getDataInFixedIntervals(num, W0, W1, p(COUNT, 20))));
        // An empty bucket prints an empty SUM but a COUNT of 0, as the next line shows.
        assertEquals("10:00=10 10:20=20 10:40=", str(tds.getDataInFixedIntervals(num2, W0, W1, p(SUM, 20))));
        assertEquals("10:00=1 10:20=1 10:40=0", str(tds.getDataInFixedIntervals(num2, W0, W1, p(COUNT, 20))));
        assertEquals("10:00=2 10:15=4", str(tds.getDataInFixedIntervals(num, W0, t("10:30"), p(REPEAT, 15))));
        // TS.NUM2 has no value in either bucket, so both repeat its last earlier value, 20.
        assertEquals("10:35=20 10:45=20", str(tds.getDataInFixedIntervals(num2, t("10:35"), t("10:50"), p(REPEAT, 10))));
        // 10:45 lies 5 of the 50 minutes from 10:40=8 to 11:30=10, giving 8 + 2 × 5/50 = 8.2; the
        // neighbour used lies outside the window.
        assertEquals("10:25=3 10:45=8.2", str(tds.getDataInFixedIntervals(num, t("10:25"), t("11:05"), p(INTERPOLATE, 20))));
        // Without a later value there is nothing to interpolate towards, so both buckets are
        // empty.
        assertEquals("10:35= 10:45=", str(tds.getDataInFixedIntervals(num2, t("10:35"), t("10:50"), p(INTERPOLATE, 10))));
        // A window whose start equals its end still yields one bucket, here an empty one.
        assertEquals("10:00=", str(tds.getDataInFixedIntervals(num2, W0, W0, p(SUM, 20))));
        TimeseriesDataSet avg = tds.getDataForMultipleVariablesAggregatedInFixedIntervals(set("TS.NUM", "TS.NUM2"), W0, W1,
                p(AVG, 20));
        // The average is over the pooled values, 2, 4 and 10, not an average of the per-variable
        // averages.
        assertEquals(16 / 3.0, avg.getTimeSeriesData(0).getDoubleValue(), 1e-9);
        assertEquals(29 / 3.0, avg.getTimeSeriesData(1).getDoubleValue(), 1e-9);
        assertEquals(8, avg.getTimeSeriesData(2).getDoubleValue(), 1e-9);
        VariableSet a = set("TS.FUND.A");
        // Under TS.FUND.A, the 10:00 bucket keeps only the 4 at 10:10, and the middle bucket has
        // nothing.
        assertEquals("10:00=4 10:20= 10:40=8", str(tds.getDataInFixedIntervalsFilteredByFundamentals(num, W0, W1, p(SUM, 20), a)));
        // Interpolation uses only the filtered points: 10:25 lies halfway from 10:10=4 to 10:40=8,
        // giving 6 rather than the raw 3.
        assertEquals("10:10=4 10:25=6",
                str(tds.getDataInFixedIntervalsFilteredByFundamentals(num, t("10:10"), t("10:40"), p(INTERPOLATE, 15), a)));
        // The 09:xx vector is filtered out, so the first bucket repeats an empty vector.
        assertEquals("10:05=[] 10:25=[4.0, 5.0] 10:45=[0.0, 9.0, 1.0, 2.0]",
                str(tds.getDataInFixedIntervalsFilteredByFundamentals(vec, t("10:05"), t("11:05"), p(REPEAT, 20), a)));
        assertEquals("10:05=null 10:25=on 10:45=on",
                str(tds.getDataInFixedIntervalsFilteredByFundamentals(txt, t("10:05"), t("11:05"), p(REPEAT, 20), a)));
    }

    /** Algorithms a type or a method does not take: the client's own errors. */
    @Test
    public void unsupportedScalingAndAggregation() {
        // Each rejected pairing fails before any data is returned, with the code shown.
        assertError(10, () -> tds.getDataInFixedIntervals(stat, W0, W1, p(INTERPOLATE, 20)));
        assertError(10, () -> tds.getDataInFixedIntervals(vec, W0, W1, p(MAX, 20)));
        assertError(10, () -> tds.getDataInFixedIntervalsFilteredByFundamentals(fundA, W0, W1, p(COUNT, 20), set("TS.FUND.B")));
        assertError(10, () -> tds.getDataForMultipleVariablesAggregatedInFixedIntervals(set("TS.NUM"), W0, W1, p(REPEAT, 20)));
        assertError(10, () -> tds.getDataForMultipleVariablesAggregatedInFixedIntervals(set("TS.NUM", "TS.TXT"), W0, W1,
                p(SUM, 20)));
        assertError(6, () -> tds.getDataForVariableAggregated(num, W0, W1, INTERPOLATE));
        assertError(10, () -> tds.getVectornumericDataInTimeWindowFilteredByVectorIndices(num, W0, W1, new int[] { 0 }));
        // A zero-minute interval is rejected.
        assertError(10, () -> tds.getDataInFixedIntervals(num, W0, W1, p(SUM, 0)));
    }

    /** Each FilterValue, text and vector selections, fundamentals with values, rejected filters. */
    @Test
    public void valueFilterRules() {
        assertEquals("10:20=6", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(EQUALS, null, 6.0))));
        assertEquals("10:00=2", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(LESS, null, 3.0))));
        assertEquals("10:20=6 10:40=8", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(GREATER_OR_EQUALS, null, 6.0))));
        assertEquals("10:00=2 10:25=3", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(LESS_OR_EQUALS, null, 3.0))));
        // BETWEEN includes both bounds: 3 and 6 are kept.
        assertEquals("10:10=4 10:20=6 10:25=3", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(BETWEEN, null, 3.0, 6.0))));
        assertEquals("10:00=2 10:40=8", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(IN, null, 2.0, 8.0))));
        assertEquals("10:10=4 10:20=6 10:25=3", str(tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(NOT_IN, null, 2.0, 8.0))));
        assertEquals("10:10=on 10:25=standby 10:40=on",
                str(tds.getDataInTimeWindowFilteredByValues(txt, W0, W1, f(IN, null, "on", "standby"))));
        // ALL_ELEMENTS needs every element to pass, so [0.0, 9.0, 1.0, 2.0], holding 0, is
        // dropped.
        assertEquals("10:10=[4.0, 5.0]", str(tds.getDataInTimeWindowFilteredByValues(vec, W0, W1, f(GREATER, ALL_ELEMENTS, 0.5))));
        // MATCHED_ELEMENTS keeps only the passing elements and reports their original indexes.
        assertEquals("10:10=[4.0, 5.0][0, 1] 10:40=[9.0][1]",
                str(tds.getDataInTimeWindowFilteredByValues(vec, W0, W1, f(GREATER, MATCHED_ELEMENTS, 3.0))));
        VariableSet a = set("TS.FUND.A");
        assertEquals("10:10=[4.0, 5.0]",
                str(tds.getDataInTimeWindowFilteredByFundamentalsAndValues(vec, W0, W1, a, f(GREATER, ALL_ELEMENTS, 0.5))));
        // With a null selection the vector result matches the MATCHED_ELEMENTS line above.
        assertEquals("10:10=[4.0, 5.0][0, 1] 10:40=[9.0][1]",
                str(tds.getDataInTimeWindowFilteredByFundamentalsAndValues(vec, W0, W1, a, f(GREATER, null, 3.0))));
        assertEquals("10:10=7 10:40=6", str(tds.getDataInTimeWindowFilteredByValues(stat, W0, W1, f(GREATER, null, 6.5))));
        // A null filter returns the window unfiltered, with all five values.
        assertEquals(5, tds.getDataInTimeWindowFilteredByValues(num, W0, W1, null).size());
        // BETWEEN needs two values and EQUALS one; the wrong count is rejected with code 10.
        assertError(10, () -> tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(BETWEEN, null, 3.0)));
        assertError(10, () -> tds.getDataInTimeWindowFilteredByValues(num, W0, W1, f(EQUALS, null, 3.0, 4.0)));
        assertError(10, () -> tds.getDataInTimeWindowFilteredByFundamentalsAndValues(txt, W0, W1, a,
                f(LESS, null, new String[] { "on" })));
    }

    /** A versioned variable first in name order: no ConcurrentModificationException, caller's set untouched. */
    @Test
    public void statisticsWithVersionedVariableFirst() {
        // TS.CORR sorts before TS.NUM, which puts the versioned variable first.
        VariableSet variables = set("TS.CORR", "TS.NUM");
        assertNoConcurrentModification(() -> tds.getVariableStatisticsOverMultipleVariablesInTimeWindow(variables, W0, W1));
        assertNoConcurrentModification(
                () -> tds.getVariableStatisticsOverTimeWindowFilteredByfundamentals(variables, W0, W1, set("TS.FUND.A")));
        // The caller's set still holds both names in their order.
        assertEquals("[TS.CORR, TS.NUM]", variables.getVariableNames().toString());
    }

    /**
     * Only ConcurrentModificationException and other unexpected exceptions fail the call.
     */
    private static void assertNoConcurrentModification(Callable<?> call) {
        try {
            call.call();
        } catch (ConcurrentModificationException e) {
            throw new AssertionError(e);
        } catch (RemoteLookupFailureException e) {
            // the versioned controller the call goes on to is not served by this stand-in
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * fail throws an AssertionError, which is an Error, so neither catch block catches it and the
     * test fails when nothing is thrown.
     */
    private static void assertError(int code, Callable<?> call) {
        try {
            call.call();
            fail("no DataAccessException");
        } catch (DataAccessException e) {
            // The server message is the assertion text, so a wrong code shows why the call failed.
            assertEquals(e.getMessage(), code, e.getErrorCode());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a stamp on 2020-01-01 from "HH:mm", with seconds set to zero.
     */
    private static Timestamp t(String hhmm) {
        return LoggingData.stamp("2020-01-01 " + hhmm + ":00");
    }

    private static String hm(Timestamp stamp) {
        // The format is set to UTC, so the output does not depend on the JVM's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(stamp);
    }

    private static Variable v(String name) {
        // Reads from the data loaded in startServer, so it works only after the class hook has
        // run.
        return data.variable(name);
    }

    private static VariableSet set(String... names) {
        // Variables are added in argument order.
        VariableSetImpl set = new VariableSetImpl();
        for (String name : names) {
            set.addVariable(v(name));
        }
        return set;
    }

    private static TimescalingProperties p(ScaleAlgorithm algorithm, int minutes) {
        // The minutes are counted in MIN, the one-minute unit.
        return TimescalingProperties.getTimeScaleProperties(algorithm, minutes, MIN);
    }

    /**
     * A String[] passed as the last argument is not wrapped, as String[] is already an Object[],
     * so it becomes values itself; f(EQUALS, null, "on") instead wraps "on" in a new one-element
     * array.
     */
    private static VariableValueFilterProperties f(FilterValue filter, VectorElementsFilterSelection selection,
            Object... values) {
        return new VariableValueFilterPropertiesImpl(filter, selection, values);
    }

    private static String str(TimeseriesData d) {
        // Null passes through, so results that may be absent can still be compared as text.
        if (d == null) {
            return null;
        }
        try {
            if (d instanceof VectorNumericData) {
                VectorNumericData vector = (VectorNumericData) d;
                // The index array is appended only when the vector is a subset, giving forms such
                // as "[9.0, 2.0][1, 3]".
                return hm(d.getStamp()) + "=" + Arrays.toString(vector.getDoubleValues())
                        + (vector.isSubSet() ? Arrays.toString(vector.getVectorNumericIndexes()) : "");
            }
            return hm(d.getStamp()) + "=" + d.toStringValue();
        } catch (NoSuchMethodException e) {
            // The accessors declare NoSuchMethodException; it is rethrown as an AssertionError so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String str(TimeseriesDataSet set) {
        StringBuilder text = new StringBuilder();
        for (TimeseriesData d : set) {
            // Entries are separated by single spaces, and an empty set yields "".
            text.append(text.length() > 0 ? " " : "").append(str(d));
        }
        return text.toString();
    }

    private static String str(MultiColumnTimeseriesDataSet set) {
        StringBuilder text = new StringBuilder(set.getColumnHeaders().toString());
        // Stamps are sorted through a TreeSet, so the row order does not depend on getTimestamps.
        for (Timestamp stamp : new TreeSet<Timestamp>(set.getTimestamps())) {
            text.append(" ").append(hm(stamp)).append("=").append(set.getRowOfData(stamp));
        }
        return text.toString();
    }

    private static String str(VariableStatistics s) {
        // Nulls print as "null", as for text variables, whose min, max and average are absent.
        return s.getValueCount() + " " + s.getMinValue() + " " + s.getMaxValue() + " " + s.getAvgValue() + " "
                + hm(s.getMinTstamp()) + " " + hm(s.getMaxTstamp());
    }

    private static String str(FundamentalVariableStatistics s) {
        return s.getFundamentalName() + " " + s.getDestination() + " " + s.getOccurrences() + " " + s.getDuration() + " "
                + hm(s.getMinTime()) + " " + hm(s.getMaxTime());
    }
}
