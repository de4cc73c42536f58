package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.FundamentalData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.StringData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericLongData;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Scales fetched data into fixed intervals of scaleSize x timeInterval, counted from the start time. The last
 * interval is cut at the end time and includes it, so equal windows always give the same number of intervals
 * (one for an empty window). Each interval gives one sample stamped at its start:
 * <ul>
 * <li>SUM, AVG, MIN, MAX, COUNT: of the values stamped in the interval (numeric only). An interval without
 * values gives a null value (NaN), except COUNT, which gives 0.</li>
 * <li>REPEAT: the value in force at the interval start, i.e. the last one stamped at or before it (the source
 * starts with the value prior to the window). Null-valued when there is none.</li>
 * <li>INTERPOLATE: the value at the interval start, linear between the source values around it (the source
 * has the values prior to and after the window). Null-valued (NaN) outside the source (numeric only).</li>
 * </ul>
 * Null entries of the source, a prior value that was not found, are skipped.
 */
final class TimeScalingUtil {

	private TimeScalingUtil() {
	}

	static TimeseriesDataSet timescaleNumeric(Variable variable, TimeseriesDataSet srcData, Timestamp startTime,
			Timestamp endTime, TimescalingProperties timescaleProperties) {
		ScaleAlgorithm algorithm = timescaleProperties.getScaleAlgorithm();
		long[] starts = intervalStarts(startTime, endTime, timescaleProperties);
		List<TimeseriesData> src = nonNull(srcData);
		if (algorithm.equals(ScaleAlgorithm.REPEAT)) {
			return repeat(variable, src, starts);
		}
		TimeseriesDataSetImpl result = new TimeseriesDataSetImpl();
		if (algorithm.equals(ScaleAlgorithm.INTERPOLATE)) {
			for (long start : starts) {
				result.addTimeSeriesData(new NumericDoubleData(new Timestamp(start), interpolate(src, start)));
			}
			return result;
		}

		double[] sum = new double[starts.length];
		double[] min = new double[starts.length];
		double[] max = new double[starts.length];
		int[] count = new int[starts.length];
		long length = timescaleProperties.getScaleSize() * timescaleProperties.getTimeInterval().getTimeMs();
		for (TimeseriesData data : src) {
			double value = ((NumericData) data).getDoubleValue();
			long stamp = data.getStamp().getTime();
			if (Double.isNaN(value) || stamp < startTime.getTime() || stamp > endTime.getTime()) {
				continue;
			}
			int i = (int) Math.min(starts.length - 1, (stamp - startTime.getTime()) / length);
			min[i] = count[i] == 0 ? value : Math.min(min[i], value);
			max[i] = count[i] == 0 ? value : Math.max(max[i], value);
			sum[i] += value;
			count[i]++;
		}
		for (int i = 0; i < starts.length; i++) {
			double value;
			switch (algorithm) {
			case SUM:
				value = sum[i];
				break;
			case AVG:
				value = sum[i] / count[i];
				break;
			case MIN:
				value = min[i];
				break;
			case MAX:
				value = max[i];
				break;
			default:
				value = count[i];
			}
			if (count[i] == 0 && !algorithm.equals(ScaleAlgorithm.COUNT)) {
				value = Double.NaN;
			}
			result.addTimeSeriesData(new NumericDoubleData(new Timestamp(starts[i]), value));
		}
		return result;
	}

	static TimeseriesDataSet timescaleString(Variable variable, TimeseriesDataSet srcData, Timestamp startTime,
			Timestamp endTime, TimescalingProperties timescaleProperties) {
		return timescaleByRepeat(variable, srcData, startTime, endTime, timescaleProperties);
	}

	static TimeseriesDataSet timescaleVectorNumeric(Variable variable, TimeseriesDataSet srcData, Timestamp startTime,
			Timestamp endTime, TimescalingProperties timescaleProperties) {
		return timescaleByRepeat(variable, srcData, startTime, endTime, timescaleProperties);
	}

	static TimeseriesDataSet timescaleNumericStatus(Variable variable, TimeseriesDataSet srcData, Timestamp startTime,
			Timestamp endTime, TimescalingProperties timescaleProperties) {
		return timescaleByRepeat(variable, srcData, startTime, endTime, timescaleProperties);
	}

	static TimeseriesDataSet timescaleFundamental(Variable variable, TimeseriesDataSet srcData, Timestamp startTime,
			Timestamp endTime, TimescalingProperties timescaleProperties) {
		return timescaleByRepeat(variable, srcData, startTime, endTime, timescaleProperties);
	}

	/**
	 * Non-numeric data can only be repeated.
	 */
	private static TimeseriesDataSet timescaleByRepeat(Variable variable, TimeseriesDataSet srcData,
			Timestamp startTime, Timestamp endTime, TimescalingProperties timescaleProperties) {
		if (!timescaleProperties.getScaleAlgorithm().equals(ScaleAlgorithm.REPEAT)) {
			throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, timescaleProperties.getScaleAlgorithm() + " is not supported for "
					+ variable.getVariableDataType() + " variables");
		}
		return repeat(variable, nonNull(srcData), intervalStarts(startTime, endTime, timescaleProperties));
	}

	private static TimeseriesDataSet repeat(Variable variable, List<TimeseriesData> src, long[] starts) {
		TimeseriesDataSetImpl result = new TimeseriesDataSetImpl();
		TimeseriesData inForce = null;
		int next = 0;
		for (long start : starts) {
			while (next < src.size() && src.get(next).getStamp().getTime() <= start) {
				inForce = src.get(next++);
			}
			Timestamp stamp = new Timestamp(start);
			if (inForce == null) {
				result.addTimeSeriesData(nullValue(variable, stamp));
			} else if (inForce instanceof FundamentalData) {
				result.addTimeSeriesData(new FundamentalData(((FundamentalData) inForce).getName(), stamp,
						((FundamentalData) inForce).getDestination()));
			} else {
				try {
					result.addTimeSeriesData(inForce.alignToTimestamp(stamp));
				} catch (NoSuchMethodException e) {
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "Cannot repeat " + inForce.getClass().getSimpleName() + " values");
				}
			}
		}
		return result;
	}

	private static TimeseriesData nullValue(Variable variable, Timestamp stamp) {
		switch (variable.getVariableDataType()) {
		case NUMERIC_STATUS:
			return new NumericStatusData(stamp, Double.NaN, null);
		case TEXT:
			return new StringData(stamp, null);
		case VECTOR_NUMERIC:
			return variable.isLong() ? new VectorNumericLongData(stamp, new long[0])
					: new VectorNumericDoubleData(stamp, new double[0]);
		case FUNDAMENTAL:
			return new FundamentalData(variable.getVariableName(), stamp, null);
		default:
			return new NumericDoubleData(stamp, Double.NaN);
		}
	}

	private static double interpolate(List<TimeseriesData> src, long stamp) {
		for (int i = 0; i < src.size(); i++) {
			long after = src.get(i).getStamp().getTime();
			double value = ((NumericData) src.get(i)).getDoubleValue();
			if (after == stamp) {
				return value;
			}
			if (after > stamp) {
				if (i == 0) {
					return Double.NaN;
				}
				long before = src.get(i - 1).getStamp().getTime();
				double previous = ((NumericData) src.get(i - 1)).getDoubleValue();
				return previous + (value - previous) * (stamp - before) / (after - before);
			}
		}
		return Double.NaN;
	}

	private static long[] intervalStarts(Timestamp startTime, Timestamp endTime,
			TimescalingProperties timescaleProperties) {
		long length = timescaleProperties.getScaleSize() * timescaleProperties.getTimeInterval().getTimeMs();
		if (length <= 0) {
			throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The scale size must be positive: " + timescaleProperties);
		}
		long span = endTime.getTime() - startTime.getTime();
		int count = span < 0 ? 0 : span == 0 ? 1 : (int) ((span + length - 1) / length);
		long[] starts = new long[count];
		for (int i = 0; i < count; i++) {
			starts[i] = startTime.getTime() + i * length;
		}
		return starts;
	}

	private static List<TimeseriesData> nonNull(TimeseriesDataSet srcData) {
		List<TimeseriesData> src = new ArrayList<TimeseriesData>();
		if (srcData != null) {
			for (TimeseriesData data : srcData) {
				if (data != null) {
					src.add(data);
				}
			}
		}
		return src;
	}
}
