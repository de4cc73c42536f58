/*
 * Feeds V1 a one-element value vector and a one-element nanosecond time vector through its data
 * requests. It then checks that derive(1) gives one point whose java.sql.Timestamp keeps the full
 * nanosecond stamp, alongside the value.
 */
package cern.accdm.timeseries.access.derived.commons.hfnumericdata;

import static org.junit.Assert.assertEquals;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSetFactory;
import cern.accdm.timeseries.access.domain.deriveddata.spi.DataRequestImpl;
import cern.accdm.timeseries.access.domain.deriveddata.spi.DataRequestSetImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSetFactory;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericLongData;

import java.sql.Timestamp;

import org.junit.Test;

public class V1Test {

	@Test
	public void nanosecondStampsStayExact() throws Exception {
		// Nanoseconds since the epoch: 1700000000 seconds plus 123456789 nanoseconds, 19 digits,
		// more than a double can hold exactly.
		long ns = 1700000000123456789L;
		Timestamp start = new Timestamp(1700000000000L), end = new Timestamp(1700000001000L);
		V1 v1 = new V1();
		// initialize is given the one-second window from start to end before any data is attached
		// or derived.
		v1.initialize(new VariableImpl(1, "HF", VariableDataType.NUMERIC, double.class, "", "", null, null), start, end);
		DataRequestSetImpl requests = (DataRequestSetImpl) DataRequestSetFactory.getInstance(V1.class);
		TimeseriesDataSet values = TimeseriesDataSetFactory.newTimeseriesDataSet("HF_VS");
		values.addTimeSeriesData(new VectorNumericDoubleData(start, new double[] { 4.5 }));
		TimeseriesDataSet times = TimeseriesDataSetFactory.newTimeseriesDataSet("HF_TS");
		times.addTimeSeriesData(new VectorNumericLongData(start, new long[] { ns }));
		((DataRequestImpl) requests.get("VALUES")).setDataSet(values);
		((DataRequestImpl) requests.get("TIMES")).setDataSet(times);

		// The value and time sets were put into the request set obtained for V1.class under VALUES
		// and TIMES, and derive(1) is expected to read them from there.
		TimeseriesDataSet result = v1.derive(1);
		assertEquals(1, result.size());
		Timestamp stamp = result.getTimeSeriesData(0).getStamp();
		// Timestamp.getTime() carries the whole milliseconds of the fraction, 123, while
		// getNanos() holds the entire fraction, 123456789.
		assertEquals(1700000000123L, stamp.getTime());
		assertEquals(123456789, stamp.getNanos());
		assertEquals(4.5, result.getTimeSeriesData(0).getDoubleValue(), 0);
	}
}
