/*
 * Tests AcquiredParameterValuesService against the test server's data: pos 1.5, 2.5 and 3.5,
 * acquired at 10.5 s, 20.5 s and 30.5 s. The fundamentals set AV:FUND keeps 1.5 and 3.5 and drops
 * 2.5. Each assertion reduces results to their pos values joined by spaces, so the order returned
 * is checked too. The first test covers window, filter, timestamp and last-prior or next queries.
 * The second covers rejected value filters. t builds stamps within the first minute.
 */
package cern.accdm.timeseries.access.client.service;

import static cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval.MINUTE;
import static cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval.SECOND;
import static cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval.YEAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.JapcParameterDefinitionImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.domain.parametervalue.AcquiredParameterFilterValues;
import cern.accdm.timeseries.access.domain.parametervalue.AcquiredParameterFilterValues.APVFilterValuesBuilder;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.stub.LoggingData;
import cern.accdm.timeseries.access.stub.TestLoggingServer;
import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;

/** AcquiredParameterValuesService against the data of logging-data/acquired-values.txt (positions 1.5, 2.5, 3.5 at 10.5 s, 20.5 s, 30.5 s). */
public class AcquiredParameterValuesServiceTest {

    /** The definition a caller gets from MetaDataService; built here with the field types the filters need. */
    static final JapcParameterDefinition PARAM = new JapcParameterDefinitionImpl.JapcParameterDefinitionBuilder()
            .setDeviceName("AV.BPM").setPropertyName("Acquisition")
            .addFieldVariable("pos", field("pos", VariableDataType.NUMERIC))
            .addFieldVariable("prof", field("prof", VariableDataType.VECTOR_NUMERIC))
            .addFieldVariable("mode", field("mode", VariableDataType.TEXT)).build();

    /**
     * Built once from the AV:FUND variable of the server started for the class.
     */
    private static VariableSet fund;

    private final AcquiredParameterValuesService service = new AcquiredParameterValuesService("app", "user");

    @BeforeClass
    public static void startServer() throws Exception {
        fund = new VariableSetImpl(TestLoggingServer.start().getData().variable("AV:FUND"));
    }

    @Test
    public void valuesInWindowsFiltersStampsLastAndNext() {
        // From 0 to 25 s the distribution lists the stamps at 10.5 and 20.5; 30.5 lies outside.
        assertEquals(Arrays.asList(t("10.5"), t("20.5")), service.getDataDistribution(PARAM, t("00"), t("25")));
        // Both ends are acquisition stamps and all three values come back, so both bounds are
        // included.
        List<AcquiredParameterValue> all = service.getParameterValuesInTimeWindow(PARAM, t("10.5"), t("30.5"));
        assertEquals("1.5 2.5 3.5", pos(all));
        MapParameterValue value = (MapParameterValue) all.get(1).getValue();
        // The value acquired at 20.5 s has cycle stamp 20 s.
        assertEquals(t("20").getTime(), all.get(1).getHeader().getCycleStampMillis());
        assertEquals("SPS.USER.B", all.get(1).getHeader().getSelector().getId());
        // Field names come back in the order of the stored JSON value.
        assertArrayEquals(new String[] {"pos", "n", "prof", "mode"}, value.getNames());
        // The integer field n comes back as an Integer, not a Double.
        assertEquals(4, value.get("n").getObject());
        assertArrayEquals(new double[] {4, 5, 6}, (double[]) value.get("prof").getObject(), 0);

        assertEquals("1.5 3.5", pos(service.getParameterValuesInTimeWindowFilteredByFundamentals(PARAM, t("00"), t("59"), fund)));
        List<AcquiredParameterFilterValues> pos2to4 = filters(new APVFilterValuesBuilder("pos", 2, 4));
        assertEquals("2.5 3.5", pos(service.getParameterValuesInTimeWindowFilteredByValues(PARAM, t("00"), t("59"), pos2to4)));
        // Every profile is checked from index 1; the first and third hold 2 and 8 there, outside
        // 5..6, so only [4,5,6] passes.
        assertEquals("2.5", pos(service.getParameterValuesInTimeWindowFilteredByValues(PARAM, t("00"), t("59"),
                filters(new APVFilterValuesBuilder("prof", 5, 6).withFromAndToIndexForNumericArray(1, 2)))));
        // Combining both filters removes 1.5 by range and 2.5 by fundamentals, leaving 3.5.
        assertEquals("3.5", pos(service.getParameterValuesInTimeWindowFilteredByValuesAndFundamentals(PARAM, t("00"), t("59"), pos2to4, fund)));
        // 30.5 and 20.5 match exactly while 25 matches nothing; results come in time order, not
        // list order.
        assertEquals("2.5 3.5", pos(service.getParameterValuesFilteredByTimestamps(PARAM, Arrays.asList(t("30.5"), t("25"), t("20.5")))));

        // The window 15–25 holds 2.5, and the last value before it, 1.5, is appended after the
        // window values.
        assertEquals("2.5 1.5", pos(service.getParameterValuesInTimeWindowAndLastPriorToTimeWindowWithinDefaultInterval(PARAM, t("15"), t("25"))));
        // Fundamentals skip 2.5 when looking back from 25, so 1.5 is the prior value.
        assertEquals("3.5 1.5", pos(service.getParameterValuesInTimeWindowFilteredByFundamentalsAndLastPriorToTimeWindowWithinDefaultInterval(PARAM, t("25"), t("35"), fund)));
        // The window 22–29 is empty, so the last value before it, 2.5, is returned instead.
        assertEquals("2.5", pos(service.getParameterValuesInTimeWindowOrLastPriorToTimeWindowWithinDefaultInterval(PARAM, t("22"), t("29"))));
        // The window 20–31 holds both 20.5 and 30.5, and they come back newest first.
        assertEquals("3.5 2.5", pos(service.getParameterValuesInTimeWindowOrLastPriorToTimeWindowWithUserDefinedInterval(PARAM, t("20"), t("31"), SECOND)));
        // The window is empty and the value at 20.5 lies more than one SECOND before 22, so
        // nothing is found.
        assertEquals("", pos(service.getParameterValuesInTimeWindowOrLastPriorToTimeWindowWithUserDefinedInterval(PARAM, t("22"), t("29"), SECOND)));
        // Fundamentals drop 2.5, and the default interval still reaches back to 1.5 at 10.5.
        assertEquals("1.5", pos(service.getParameterValuesInTimeWindowFilteredByFundamentalsOrLastPriorToTimeWindowWithinDefaultInterval(PARAM, t("22"), t("29"), fund)));
        // One SECOND before 22 reaches no fundamental value.
        assertEquals("", pos(service.getParameterValuesInTimeWindowFilteredByFundamentalsOrLastPriorToTimeWindowWithUserDefinedInterval(PARAM, t("22"), t("29"), fund, SECOND)));

        assertEquals("2.5", pos(service.getParameterValueAtTimestamp(PARAM, t("20.5"))));
        // 20 s is the cycle stamp of the 2.5 value, not its acquisition stamp, so no value
        // matches.
        assertNull(service.getParameterValueAtTimestamp(PARAM, t("20")));
        assertEquals("2.5", pos(service.getLastParameterValuePriorToTimestampWithinDefaultInterval(PARAM, t("30"))));
        assertEquals("1.5", pos(service.getLastParameterValuePriorToTimestampFilteredByFundamentalsWithinDefaultInterval(PARAM, t("30"), fund)));
        // One SECOND before 30 reaches only 29, and 20.5 lies outside.
        assertNull(service.getLastParameterValuePriorToTimestampWithinUserDefinedInterval(PARAM, t("30"), SECOND));
        // One SECOND before 31 covers 30.5, and 3.5 is a fundamental value.
        assertEquals("3.5", pos(service.getLastParameterValuePriorToTimestampFilteredByFundamentalsWithinUserDefinedInterval(PARAM, t("31"), SECOND, fund)));
        // All stored values are older than a YEAR before now, so both lookups find nothing.
        assertNull(service.getLastParameterValuePriorToNowWithinUserDefinedInterval(PARAM, YEAR));
        assertNull(service.getLastParameterValuePriorToNowFilteredByFundamentalsWithinUserDefinedInterval(PARAM, YEAR, fund));
        assertEquals("2.5", pos(service.getNextParameterValueAfterTimestampWithinDefaultInterval(PARAM, t("11"))));
        // The next value, at 20.5, is 9.5 s after 11, beyond one SECOND.
        assertNull(service.getNextParameterValueAfterTimestampWithinUserDefinedInterval(PARAM, t("11"), SECOND));
        assertEquals("3.5", pos(service.getNextParameterValueAfterTimestampFilteredByFundamentalsWithinDefaultInterval(PARAM, t("11"), fund)));
        // A MINUTE covers the 19.5 s gap to the fundamental value at 30.5.
        assertEquals("3.5", pos(service.getNextParameterValueAfterTimestampFilteredByFundamentalsWithinUserDefinedInterval(PARAM, t("11"), fund, MINUTE)));
    }

    @Test
    public void valueFiltersNeedNumericFieldsOfTheParameter() {
        // "mode" is a TEXT field and "nope" is no field of PARAM; both must be rejected with error
        // code 10.
        for (String field : new String[] {"mode", "nope"}) {
            try {
                service.getParameterValuesInTimeWindowFilteredByValues(PARAM, t("00"), t("59"), filters(new APVFilterValuesBuilder(field, 0, 1)));
                // Reached only if no exception was thrown; the field name says which case failed.
                throw new AssertionError(field);
            } catch (DataAccessException e) {
                assertEquals(10, e.getErrorCode());
            }
        }
        // An empty filter list filters nothing and returns all three values.
        assertEquals("1.5 2.5 3.5", pos(service.getParameterValuesInTimeWindowFilteredByValues(PARAM, t("00"), t("59"),
                Collections.<AcquiredParameterFilterValues>emptyList())));
    }

    /** 2020-01-01 00:00:SS(.SSS) UTC. */
    static Timestamp t(String seconds) {
        // Fractional seconds get "00" appended to make milliseconds, so "10.5" becomes
        // 00:00:10.500; whole seconds such as "25" are used as given.
        return LoggingData.stamp("2020-01-01 00:00:" + (seconds.contains(".") ? seconds + "00" : seconds));
    }

    private static VariableImpl field(String name, VariableDataType type) {
        // Field variables are named device/property#field, e.g. AV.BPM/Acquisition#pos.
        return new VariableImpl.VariableBuilder().setVariableName("AV.BPM/Acquisition#" + name).setDataType(type).build();
    }

    private static List<AcquiredParameterFilterValues> filters(APVFilterValuesBuilder builder) {
        return Collections.singletonList(builder.build());
    }

    private static String pos(AcquiredParameterValue value) {
        // Renders the pos field via String.valueOf, e.g. 1.5 becomes "1.5".
        return String.valueOf(((MapParameterValue) value.getValue()).get("pos").getObject());
    }

    private static String pos(List<AcquiredParameterValue> values) {
        List<String> result = new ArrayList<String>();
        values.forEach(value -> result.add(pos(value)));
        // Values are joined with single spaces; an empty list yields "", which several assertions
        // expect.
        return String.join(" ", result);
    }
}
