/*
 * Checks the ParameterValueSpecification builder in three ways. First, build refuses any
 * combination its result type cannot take, and the range setters refuse bad bounds at once. Then,
 * in the built spec, the time window is derived from the result type and the current time, and
 * numeric filters get default row and column index ranges. Last, the sort order follows the result
 * type.
 */
package cern.accdm.timeseries.access.service.spec;

import static cern.accdm.timeseries.access.domain.utils.ParameterValueUtils.SortOrder.ASC;
import static cern.accdm.timeseries.access.domain.utils.ParameterValueUtils.SortOrder.DESC;
import static cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.MAX_ARRAY_INDEX;
import static cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.newBuilder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.Filter;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.ParameterValueSpecificationBuilder;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.ResultType;

public class ParameterValueSpecificationTest {

    /**
     * T1 falls before T2, so (T1, T2) is a forward range and (T2, T1) a backward one.
     */
    private static final Timestamp T1 = new Timestamp(1000000L);
    private static final Timestamp T2 = new Timestamp(2000000L);
    private static final List<Timestamp> STAMPS = Arrays.asList(T1, T2);

    @Test
    public void buildRejectsWhatItsResultTypeCannotTake() {
        // An empty property name is refused even with a valid range.
        assertRejected(newBuilder(ResultType.DATASET).withParameterName("D", "").withTimeRange(T1, T2));
        // A DATASET needs a time range, and the range must run forward.
        assertRejected(spec(ResultType.DATASET));
        assertRejected(spec(ResultType.DATASET).withTimeRange(T2, T1));
        // A dataset built from a list of timestamps takes no single timestamp, no fundamental IDs
        // and no numeric field filter.
        assertRejected(ParameterValueSpecification.newDataSet(STAMPS).withParameterName("D", "P").withTimestamp(T1));
        assertRejected(ParameterValueSpecification.newDataSet(STAMPS).withParameterName("D", "P").withFundamentalIDs(new long[1]));
        assertRejected(ParameterValueSpecification.newDataSet(STAMPS).withParameterName("D", "P").withNumericFieldBetween("f", 0, 1));
        // These four result types refuse numeric filters even when a time range is given.
        for (ResultType type : new ResultType[] {ResultType.LAST_DATA, ResultType.NEXT_DATA, ResultType.DATASET_AND_LAST,
                ResultType.DATASET_OR_LASTDATA}) {
            assertRejected(spec(type).withTimeRange(T1, T2).withNumericFieldBetween("f", 0, 1));
        }
        // Unlike LAST_DATA, which builds without a range, NEXT_DATA and DATASET_AND_LAST need one.
        assertRejected(spec(ResultType.NEXT_DATA));
        assertRejected(spec(ResultType.DATASET_AND_LAST));
        assertRejected(ParameterValueSpecification.newDataSetOrLastData(null).withParameterName("D", "P").withTimeRange(T1, T2));
        // These fail in the setter itself, not in build. They cover a lower bound above the upper
        // bound, an empty field name, index 0 (indexes start at 1) and indexes past
        // MAX_ARRAY_INDEX, including a backward index range.
        assertThrows(IllegalArgumentException.class, () -> spec(ResultType.DATASET).withNumericFieldBetween("f", 2, 1));
        assertThrows(IllegalArgumentException.class, () -> spec(ResultType.DATASET).withNumericFieldBetween("", 0, 1));
        assertThrows(IllegalArgumentException.class, () -> spec(ResultType.DATASET).withNumericArrayBetween("f", 0, 1, 0, 5));
        assertThrows(IllegalArgumentException.class, () -> spec(ResultType.DATASET).withNumericArrayBetween("f", 0, 1, 1, MAX_ARRAY_INDEX + 1));
        assertThrows(IllegalArgumentException.class, () -> spec(ResultType.DATASET).withNumericMatrixBetween("f", 0, 1, 3, 2, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> spec(ResultType.DATASET).withNumericMatrixBetween("f", 0, 1, 1, MAX_ARRAY_INDEX + 1, 1, 1));
    }

    @Test
    public void timesFiltersAndSortOrderFollowTheResultType() {
        // LAST_DATA without a range ends one minute before now and starts one year earlier. That
        // is why the end is bounded by before-60000 and now-60000.
        long before = System.currentTimeMillis();
        ParameterValueSpecification last = spec(ResultType.LAST_DATA).build();
        assertTrue(last.getEndTime().getTime() >= before - 60000 && last.getEndTime().getTime() <= System.currentTimeMillis() - 60000);
        assertEquals(LoggingTimeInterval.YEAR.getTimeMs(), last.getEndTime().getTime() - last.getStartTime().getTime());
        // An end time one hour in the future is pulled back to at most one minute before now.
        assertTrue(spec(ResultType.DATASET).withTimeRange(T1, new Timestamp(before + 3600000)).build().getEndTime().getTime() <= System.currentTimeMillis() - 60000);
        // fromTimeToNextYear(T1) ends one year after T1, and fromIntervalToTime(DAY, T2) starts
        // one day before T2.
        assertEquals(T1.getTime() + LoggingTimeInterval.YEAR.getTimeMs(), spec(ResultType.NEXT_DATA).fromTimeToNextYear(T1).build().getEndTime().getTime());
        assertEquals(T2.getTime() - LoggingTimeInterval.DAY.getTimeMs(), spec(ResultType.LAST_DATA).fromIntervalToTime(LoggingTimeInterval.DAY, T2).build().getStartTime().getTime());

        ParameterValueSpecification stamps = ParameterValueSpecification.newDataSet(STAMPS).withParameterName("D", "P").build();
        // A timestamp list makes a dataset without a range. An empty list with a range counts as a
        // dataset with a time range.
        assertFalse(stamps.isDataSetWithTimeRange());
        assertEquals(STAMPS, stamps.getTimestamps());
        assertTrue(ParameterValueSpecification.newDataSet(Collections.<Timestamp>emptyList()).withParameterName("D", "P").withTimeRange(T1, T2).build().isDataSetWithTimeRange());
        // DATASET_OR_LASTDATA falls back to a one-year interval by default.
        assertEquals(LoggingTimeInterval.YEAR, spec(ResultType.DATASET_OR_LASTDATA).withTimeRange(T1, T2).build().getDataSetOrLastDataInterval());

        // Equal bounds (1, 1) are accepted for a field filter.
        List<Filter> filters = spec(ResultType.DATASET).withTimeRange(T1, T2).withNumericFieldBetween("a", 1, 1)
                .withNumericArrayBetween("b", 0, 1).withNumericMatrixBetween("c", 0, 1, 2, 3).build().getNumericFilters();
        // A scalar field gets all indexes 0. An array gets row 0 and columns 1 to MAX_ARRAY_INDEX.
        // A matrix with columns 2 to 3 gets rows 1 to MAX_ARRAY_INDEX.
        assertEquals("a 0 0 0 0", indexes(filters.get(0)));
        assertEquals("b 0 0 1 " + MAX_ARRAY_INDEX, indexes(filters.get(1)));
        assertEquals("c 1 " + MAX_ARRAY_INDEX + " 2 3", indexes(filters.get(2)));

        // DATASET leaves the order unset. The latest-data types sort DESC, while NEXT_DATA sorts
        // ASC.
        assertNull(spec(ResultType.DATASET).withTimeRange(T1, T2).build().getSortOrder());
        assertEquals(DESC, spec(ResultType.LAST_DATA).build().getSortOrder());
        assertEquals(DESC, spec(ResultType.DATASET_AND_LAST).withTimeRange(T1, T2).build().getSortOrder());
        assertEquals(DESC, spec(ResultType.DATASET_OR_LASTDATA).withTimeRange(T1, T2).build().getSortOrder());
        assertEquals(ASC, spec(ResultType.NEXT_DATA).withTimeRange(T1, T2).build().getSortOrder());
    }

    /**
     * Names device D and property P with no time range, so each test adds only the part it needs.
     */
    private static ParameterValueSpecificationBuilder spec(ResultType type) {
        return newBuilder(type).withParameterName("D", "P");
    }

    /**
     * The setters run before the builder is passed in, so only exceptions thrown by build are
     * asserted here.
     */
    private static void assertRejected(ParameterValueSpecificationBuilder builder) {
        assertThrows(IllegalArgumentException.class, builder::build);
    }

    /**
     * Renders a filter as name, row from, row to, column from, column to.
     */
    private static String indexes(Filter filter) {
        return filter.getFieldName() + " " + filter.getFromRowIndex() + " " + filter.getToRowIndex() + " "
                + filter.getFromColIndex() + " " + filter.getToColIndex();
    }
}
