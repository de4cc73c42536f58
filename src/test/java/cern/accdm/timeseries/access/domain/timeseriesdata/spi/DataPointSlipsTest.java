/*
 * Checks the value semantics of the timeseries data points and sets: equality and hashing by stamp
 * and value, the sign from compareValueTo, and the min and max stamps of fundamental statistics.
 * It also covers the time order of matrix rows, aligned data, merging of per-set statistics,
 * delimited export of vectors and the start of a set's metadata text. Each check builds its
 * objects directly and needs no server.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSetFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

/** The mended slips of the data points, data sets, matrix and statistics. */
public class DataPointSlipsTest {

	/**
	 * Millisecond stamps in increasing order, so the ordering checks below can rely on T1 < T2 <
	 * T3.
	 */
	private static final Timestamp T1 = new Timestamp(1000), T2 = new Timestamp(2000), T3 = new Timestamp(3000);

	@Test
	public void dataPointsCompareByStampAndValue() throws Exception {
		// Distinct Timestamp objects with the same time, so equality must compare stamp contents
		// rather than references.
		assertEquals(new NumericDoubleData(T1, 1.5), new NumericDoubleData(new Timestamp(1000), 1.5));
		assertEquals(new NumericDoubleData(T1, 1.5).hashCode(), new NumericDoubleData(T1, 1.5).hashCode());
		assertFalse(new NumericDoubleData(T1, 1.5).equals(new NumericDoubleData(T2, 1.5)));
		assertFalse(new NumericDoubleData(T1, 1.5).equals(new NumericDoubleData(T1, 2.5)));
		assertEquals(new NumericLongData(T1, 7), new NumericLongData(T1, 7));
		assertEquals(new NumericStatusData(T1, 2.0, "OK"), new NumericStatusData(T1, 2.0, "OK"));
		assertFalse(new NumericStatusData(T1, 2.0, "OK").equals(new NumericStatusData(T1, 2.0, "BAD")));
		assertEquals(new StringData(T1, "a"), new StringData(T1, "a"));
		assertEquals(new FundamentalData(T1, "D"), new FundamentalData(T1, "D"));
		// Separate arrays with the same elements, so vector equality has to compare array
		// contents.
		assertEquals(new VectorNumericDoubleData(T1, new double[] { 1, 2 }), new VectorNumericDoubleData(T1, new double[] { 1, 2 }));
		assertEquals(new VectorNumericLongData(T1, new long[] { 1, 2 }), new VectorNumericLongData(T1, new long[] { 1, 2 }));
		assertFalse(new VectorNumericLongData(T1, new long[] { 1, 2 }).equals(new VectorNumericLongData(T1, new long[] { 1, 3 })));

		TimeseriesDataSet a = TimeseriesDataSetFactory.newTimeseriesDataSet("V");
		TimeseriesDataSet b = TimeseriesDataSetFactory.newTimeseriesDataSet("V");
		a.addTimeSeriesData(new NumericDoubleData(T1, 1.0));
		b.addTimeSeriesData(new NumericDoubleData(T1, 1.0));
		// Two sets with the same name holding the same point compare equal.
		assertEquals(a, b);
		assertTrue(a.contains(new NumericDoubleData(T1, 1.0)));
	}

	@Test
	public void compareValueToKeepsSignOfSmallAndLargeDifferences() throws Exception {
		// The pairs need more than a raw difference to give the sign: 1.5 - 1.2 truncates to 0 as
		// an int, Long.MAX_VALUE - (-1) overflows to Long.MIN_VALUE, and 1L << 32 narrowed to an
		// int is 0.
		assertEquals(1, new NumericDoubleData(T1, 1.5).compareValueTo(new NumericDoubleData(T1, 1.2)));
		assertEquals(-1, new NumericDoubleData(T1, 1.2).compareValueTo(new NumericDoubleData(T1, 1.5)));
		// Only values count: different stamps with the same value give 0.
		assertEquals(0, new NumericDoubleData(T1, 1.5).compareValueTo(new NumericDoubleData(T2, 1.5)));
		assertEquals(1, new NumericLongData(T1, Long.MAX_VALUE).compareValueTo(new NumericLongData(T1, -1)));
		assertEquals(-1, new NumericLongData(T1, 0).compareValueTo(new NumericLongData(T1, 1L << 32)));
		assertEquals(-1, new NumericStatusData(T1, 0.1, "s").compareValueTo(new NumericStatusData(T1, 0.2, "s")));
	}

	@Test
	public void statisticsMatrixAndExportTextAreRight() throws Exception {
		FundamentalVariableStatisticsSetImpl stats = new FundamentalVariableStatisticsSetImpl();
		stats.addFundamentalVariableStatistics(new FundamentalVariableStatisticsImpl("F", "D", 1, 1f, T1, T3));
		stats.addFundamentalVariableStatistics(new FundamentalVariableStatisticsImpl("G", "D", 1, 1f, T2, T2));
		// F spans T1 to T3 and G only T2, so the set's range runs from T1 to T3.
		assertEquals(T1, stats.getMinStamp());
		assertEquals(T3, stats.getMaxStamp());

		// "A" iterates first but holds the later stamp: the rebuilt rows must still follow time.
		TimeseriesDataSetMatrixImpl matrix = new TimeseriesDataSetMatrixImpl();
		TimeseriesDataSet a = TimeseriesDataSetFactory.newTimeseriesDataSet("A");
		a.addTimeSeriesData(new NumericDoubleData(T2, 2.0));
		TimeseriesDataSet b = TimeseriesDataSetFactory.newTimeseriesDataSet("B");
		b.addTimeSeriesData(new NumericDoubleData(T1, 1.0));
		matrix.addTimeseriesDataSet(a);
		matrix.addTimeseriesDataSet(b);
		matrix.updateTimestamps();
		// After updateTimestamps the distinct stamps come back sorted, T1 before T2.
		assertEquals(Arrays.asList(T1, T2), matrix.getDistinctTimestamps());
		// The first cell is expected to be empty, because A has no value at T1, the first row's
		// stamp.
		assertNull(matrix.getTimeSeriesDataAbsolute(0, 0));
		// B's stamp T1 comes before A's first value: it is skipped, not a NullPointerException.
		b.addTimeSeriesData(new NumericDoubleData(T3, 3.0));
		// Aligned to B's stamps, A's value 2.0 from T2 is carried to T3, the only B stamp at or
		// after A's first value.
		TimeseriesDataSet aligned = matrix.getTimeseriesDataAligned("A", "B");
		assertEquals(1, aligned.size());
		assertEquals(new NumericDoubleData(T3, 2.0), aligned.getTimeseriesData(T3));

		// {1, 3} (average 2, deviation 1) and {5} merge into {1, 3, 5}: deviation sqrt(8/3).
		VariableStatisticsSetImpl merged = new VariableStatisticsSetImpl();
		merged.addVariableStatistics(statistics(2, "2", "1"));
		merged.addVariableStatistics(statistics(1, "5", "0"));
		// Merged by count, the average is (2*2 + 1*5) / 3 = 3. The mean square is (2*(1 + 4) + 25)
		// / 3 = 35/3, and minus 3 squared this gives 8/3. BigDecimal equals also compares scale,
		// so both results must carry exactly ten decimals.
		assertEquals(new BigDecimal("3.0000000000"), merged.getVariableStatistics("S").getAvgValue());
		assertEquals(new BigDecimal("1.6329931619"), merged.getVariableStatistics("S").getStandardDeviationValue());

		StringBuilder row = new StringBuilder();
		// NaN is written as an empty field and whole values without a decimal part, giving 3;3;
		// with no separator after the last field.
		new VectorNumericDoubleData(T1, new double[] { 3, 3, Double.NaN }).appendDelimitedValues(row, ";");
		assertEquals("3;3;", row.toString());

		// Even an empty set yields metadata text that starts with its name line followed by its
		// type line.
		String info = TimeseriesDataSetFactory.newTimeseriesDataSet("X").getMetaDataInfo(LoggingTimeZone.UTC_TIME);
		assertTrue(info, info.startsWith("Name:X\nType:"));
	}

	/**
	 * Names the statistics S so that both entries merge under one name; the given average fills
	 * all three value slots, and count and deviation supply the rest.
	 */
	private static VariableStatisticsImpl statistics(long count, String average, String deviation) {
		VariableStatisticsImpl statistics = new VariableStatisticsImpl(T2, T1, count, new BigDecimal(average),
				new BigDecimal(average), new BigDecimal(average),
				new BigDecimal(deviation));
		statistics.setVariableName("S");
		return statistics;
	}
}
