/*
 * Stand-in for the logging data server's timeseries data controller (not the real server): answers every
 * ClientTimeseriesDataController method the client calls from the samples of the data file (LoggingData).
 * Rules:
 *  - windows [start, end] include both ends; results are in ascending stamp order;
 *  - "filtered by fundamentals": only samples stamped at a stamp of one of the fundamentals' samples (a null or
 *    empty set filters nothing);
 *  - value filters are checked with the domain's Validation (its DataAccessException reaches the caller) and
 *    skip null values; vector selections: ALL_ELEMENTS every element matches, SINGLE_ELEMENT one does,
 *    MATCHED_ELEMENTS (and the elements methods) keep only the matching elements, with their indexes;
 *  - aggregates (COUNT of any type, AVG and SUM of numeric values) come as a one-element vector stamped at the
 *    window start; extremes (MIN, MAX) as the sample itself; both null without data;
 *  - getTimeScaledDataSet repeats, per interval of scaleSize x timeInterval from the start, the value in force at
 *    the interval start (intervals before the first value are left out);
 *  - getDataDistribution splits the window into the given number of bins and gives, for each bin holding data,
 *    its first stamp with the constant value 1;
 *  - getDataSetSizeEstimation: 40 bytes a sample plus its value (8 a number, 2 a character, 8 a vector element),
 *    times the number of intervals instead of the samples when scaling properties are given;
 *  - getDataSetAlignedToTimestamp: the window's samples shifted by reference - aligned;
 *  - getFundamentalSummary: per fundamental and destination, the occurrences, first and last stamp and the
 *    seconds until the fundamental's next sample (or the window end).
 * Methods the client never calls throw UnsupportedOperationException.
 */
package cern.accdm.timeseries.access.stub;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.FundamentalVariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.FundamentalData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.FundamentalVariableStatisticsImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.FundamentalVariableStatisticsSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.StringData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VariableStatisticsImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VariableStatisticsSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericLongData;
import cern.accdm.timeseries.access.domain.utils.Validation;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientTimeseriesDataController;
import cern.accdm.timeseries.access.service.spec.QueryInformationFactory;
import cern.accdm.timeseries.access.service.spec.TimeseriesSpecification;

public class ClientTimeseriesDataControllerStub implements ClientTimeseriesDataController {

    private final LoggingData data;

    public ClientTimeseriesDataControllerStub(LoggingData data) {
        this.data = data;
    }

    @Override
    public TimeseriesDataSet getDataSet(Variable variable, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return LoggingData.dataSet(variable, window(variable, start, end, null));
    }

    @Override
    public TimeseriesDataSet getDataSet(Variable variable, Timestamp start, Timestamp end, VariableSet fundamentals,
            DataLocationPreferences prefs) {
        return LoggingData.dataSet(variable, window(variable, start, end, fundamentals));
    }

    @Override
    public TimeseriesData getLastData(Variable variable, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return getLastData(variable, start, end, null, prefs);
    }

    @Override
    public TimeseriesData getLastData(Variable variable, Timestamp start, Timestamp end, VariableSet fundamentals,
            DataLocationPreferences prefs) {
        List<TimeseriesData> samples = window(variable, start, end, fundamentals);
        return samples.isEmpty() ? null : samples.get(samples.size() - 1);
    }

    @Override
    public TimeseriesData getNextData(Variable variable, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return getNextData(variable, start, end, null, prefs);
    }

    @Override
    public TimeseriesData getNextData(Variable variable, Timestamp start, Timestamp end, VariableSet fundamentals,
            DataLocationPreferences prefs) {
        List<TimeseriesData> samples = window(variable, start, end, fundamentals);
        return samples.isEmpty() ? null : samples.get(0);
    }

    @Override
    public TimeseriesData getAggregateData(Variable variable, Timestamp start, Timestamp end,
            ScaleAlgorithm algorithm, DataLocationPreferences prefs) {
        List<TimeseriesData> samples = window(variable, start, end, null);
        if (!algorithm.equals(ScaleAlgorithm.COUNT)) {
            requireNumeric(variable, algorithm);
        }
        if (samples.isEmpty()) {
            return null;
        }
        double sum = 0;
        int count = 0;
        for (TimeseriesData sample : samples) {
            Double value = numericValue(sample);
            if (value != null) {
                sum += value;
                count++;
            }
        }
        double value = algorithm.equals(ScaleAlgorithm.COUNT) ? samples.size()
                : algorithm.equals(ScaleAlgorithm.SUM) ? sum : sum / count;
        return new VectorNumericDoubleData(start, new double[] { value });
    }

    @Override
    public TimeseriesData getExtremeData(Variable variable, Timestamp start, Timestamp end, ScaleAlgorithm algorithm,
            DataLocationPreferences prefs) {
        if (!algorithm.equals(ScaleAlgorithm.MIN) && !algorithm.equals(ScaleAlgorithm.MAX)) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, algorithm + " is not an extreme");
        }
        requireNumeric(variable, algorithm);
        TimeseriesData extreme = null;
        for (TimeseriesData sample : window(variable, start, end, null)) {
            Double value = numericValue(sample);
            if (value != null && (extreme == null || (algorithm.equals(ScaleAlgorithm.MIN)
                    ? value < numericValue(extreme) : value > numericValue(extreme)))) {
                extreme = sample;
            }
        }
        return extreme;
    }

    @Override
    public VariableStatisticsSet getVariableStats(VariableSet variables, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return getFilteredVariableStats(variables, start, end, null, prefs);
    }

    @Override
    public VariableStatisticsSet getFilteredVariableStats(VariableSet variables, Timestamp start, Timestamp end,
            VariableSet fundamentals, DataLocationPreferences prefs) {
        VariableStatisticsSetImpl result = new VariableStatisticsSetImpl();
        for (Variable variable : variables) {
            List<TimeseriesData> samples = window(variable, start, end, fundamentals);
            List<Double> values = new ArrayList<Double>();
            for (TimeseriesData sample : samples) {
                if (numericValue(sample) != null) {
                    values.add(numericValue(sample));
                }
            }
            BigDecimal min = null;
            BigDecimal max = null;
            BigDecimal avg = null;
            BigDecimal stddev = null;
            if (!values.isEmpty()) {
                double sum = 0;
                for (double value : values) {
                    sum += value;
                }
                double mean = sum / values.size();
                double squares = 0;
                for (double value : values) {
                    squares += (value - mean) * (value - mean);
                }
                min = BigDecimal.valueOf(Collections.min(values));
                max = BigDecimal.valueOf(Collections.max(values));
                avg = BigDecimal.valueOf(mean);
                stddev = BigDecimal.valueOf(Math.sqrt(squares / values.size()));
            }
            VariableStatisticsImpl stats = new VariableStatisticsImpl(
                    samples.isEmpty() ? null : samples.get(samples.size() - 1).getStamp(),
                    samples.isEmpty() ? null : samples.get(0).getStamp(), samples.size(), max, min, avg, stddev);
            stats.setVariableName(variable.getVariableName());
            result.addVariableStatistics(stats);
        }
        return result;
    }

    @Override
    public TimeseriesDataSet getTimeScaledDataSet(Variable variable, Timestamp start, Timestamp end,
            TimescalingProperties scaling, DataLocationPreferences prefs) {
        if (!scaling.getScaleAlgorithm().equals(ScaleAlgorithm.REPEAT)) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "Only REPEAT is scaled here");
        }
        long length = scaling.getScaleSize() * scaling.getTimeInterval().getTimeMs();
        List<TimeseriesData> samples = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : data.samples(variable.getVariableName())) {
            if (sample.getStamp().after(start)) {
                break;
            }
            samples = new ArrayList<TimeseriesData>(Collections.singletonList(sample));
        }
        samples.addAll(window(variable, new Timestamp(start.getTime() + 1), end, null));
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        int next = 0;
        TimeseriesData inForce = null;
        for (long stamp = start.getTime(); stamp < end.getTime() || stamp == start.getTime(); stamp += length) {
            while (next < samples.size() && samples.get(next).getStamp().getTime() <= stamp) {
                inForce = samples.get(next++);
            }
            if (inForce != null) {
                result.add(restamp(inForce, new Timestamp(stamp)));
            }
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public int getVectorNumericSize(Variable variable, Timestamp start, Timestamp end, DataLocationPreferences prefs) {
        int size = 0;
        for (TimeseriesData sample : window(variable, start, end, null)) {
            if (!(sample instanceof VectorNumericData)) {
                throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "Not a vector numeric variable");
            }
            size = Math.max(size, ((VectorNumericData) sample).getElementCount());
        }
        return size;
    }

    @Override
    public TimeseriesDataSet getFundamentalDataByName(String pattern, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (Variable fundamental : fundamentals(pattern)) {
            result.addAll(window(fundamental, start, end, null));
        }
        Collections.sort(result, LoggingData.BY_STAMP);
        TimeseriesDataSetImpl set = new TimeseriesDataSetImpl();
        set.addAll(result);
        return set;
    }

    @Override
    public FundamentalVariableStatisticsSet getFundamentalSummary(String pattern, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        FundamentalVariableStatisticsSetImpl result = new FundamentalVariableStatisticsSetImpl();
        for (Variable fundamental : fundamentals(pattern)) {
            List<TimeseriesData> samples = window(fundamental, start, end, null);
            Map<String, List<Integer>> byDestination = new LinkedHashMap<String, List<Integer>>();
            for (int i = 0; i < samples.size(); i++) {
                String destination = ((FundamentalData) samples.get(i)).getDestination();
                if (!byDestination.containsKey(destination)) {
                    byDestination.put(destination, new ArrayList<Integer>());
                }
                byDestination.get(destination).add(i);
            }
            for (Map.Entry<String, List<Integer>> entry : byDestination.entrySet()) {
                long duration = 0;
                for (int i : entry.getValue()) {
                    long until = i + 1 < samples.size() ? samples.get(i + 1).getStamp().getTime() : end.getTime();
                    duration += until - samples.get(i).getStamp().getTime();
                }
                List<Integer> positions = entry.getValue();
                result.addFundamentalVariableStatistics(new FundamentalVariableStatisticsImpl(
                        fundamental.getVariableName(), entry.getKey(), positions.size(), duration / 1000f,
                        samples.get(positions.get(0)).getStamp(),
                        samples.get(positions.get(positions.size() - 1)).getStamp()));
            }
        }
        return result;
    }

    @Override
    public TimeseriesDataSet getVectorNumericDataIndexFiltered(Variable variable, Timestamp start, Timestamp end,
            int[] indexes, DataLocationPreferences prefs) {
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : window(variable, start, end, null)) {
            List<Integer> kept = new ArrayList<Integer>();
            for (int index : indexes) {
                if (index >= 0 && index < ((VectorNumericData) sample).getElementCount()) {
                    kept.add(index);
                }
            }
            result.add(subVector(sample, kept));
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public TimeseriesDataSet getNumericDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, Double[] values, DataLocationPreferences prefs) {
        return getNumericDataFilteredByFundamentalsAndValue(variable, start, end, null, filter, values, prefs);
    }

    @Override
    public TimeseriesDataSet getStringDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, String[] values, DataLocationPreferences prefs) {
        return getStringDataFilteredByFundamentalsAndValue(variable, start, end, null, filter, values, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, VectorElementsFilterSelection selection, Double[] values,
            DataLocationPreferences prefs) {
        return getVectorNumericDataFilteredByFundamentalsAndValue(variable, start, end, null, filter, selection,
                values, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericElementsValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, Double[] values, DataLocationPreferences prefs) {
        return getVectorNumericElementsFilteredByFundamentalsAndValue(variable, start, end, null, filter, values,
                prefs);
    }

    @Override
    public TimeseriesDataSet getNumericDataFilteredByFundamentalsAndValue(Variable variable, Timestamp start,
            Timestamp end, VariableSet fundamentals, FilterValue filter, Double[] values,
            DataLocationPreferences prefs) {
        Validation.checkFilterValues(variable, VariableDataType.NUMERIC, filter, values);
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : window(variable, start, end, fundamentals)) {
            if (matches(filter, numericValue(sample), values)) {
                result.add(sample);
            }
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public TimeseriesDataSet getStringDataFilteredByFundamentalsAndValue(Variable variable, Timestamp start,
            Timestamp end, VariableSet fundamentals, FilterValue filter, String[] values,
            DataLocationPreferences prefs) {
        Validation.checkFilterValues(variable, VariableDataType.TEXT, filter, values);
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : window(variable, start, end, fundamentals)) {
            if (matches(filter, ((StringData) sample).getVarcharValue(), values)) {
                result.add(sample);
            }
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public TimeseriesDataSet getVectorNumericDataFilteredByFundamentalsAndValue(Variable variable, Timestamp start,
            Timestamp end, VariableSet fundamentals, FilterValue filter, VectorElementsFilterSelection selection,
            Double[] values, DataLocationPreferences prefs) {
        if (VectorElementsFilterSelection.MATCHED_ELEMENTS.equals(selection)) {
            return getVectorNumericElementsFilteredByFundamentalsAndValue(variable, start, end, fundamentals, filter,
                    values, prefs);
        }
        Validation.checkFilterValues(variable, VariableDataType.VECTOR_NUMERIC, filter, values);
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : window(variable, start, end, fundamentals)) {
            int length = ((VectorNumericData) sample).getElementCount();
            int matched = matchedElements(sample, filter, values).size();
            if (VectorElementsFilterSelection.ALL_ELEMENTS.equals(selection) ? length > 0 && matched == length
                    : matched > 0) {
                result.add(sample);
            }
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public TimeseriesDataSet getVectorNumericElementsFilteredByFundamentalsAndValue(Variable variable,
            Timestamp start, Timestamp end, VariableSet fundamentals, FilterValue filter, Double[] values,
            DataLocationPreferences prefs) {
        Validation.checkFilterValues(variable, VariableDataType.VECTOR_NUMERIC, filter, values);
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : window(variable, start, end, fundamentals)) {
            List<Integer> matched = matchedElements(sample, filter, values);
            if (!matched.isEmpty()) {
                result.add(subVector(sample, matched));
            }
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public TimeseriesDataSet getDataDistribution(Variable variable, Timestamp start, Timestamp end, int bins,
            DataLocationPreferences prefs) {
        if (bins < 1) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "At least one bin is needed");
        }
        double width = (end.getTime() - start.getTime() + 1) / (double) bins;
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        long lastBin = -1;
        for (TimeseriesData sample : window(variable, start, end, null)) {
            long bin = (long) ((sample.getStamp().getTime() - start.getTime()) / width);
            if (bin != lastBin) {
                result.add(new NumericDoubleData(sample.getStamp(), 1));
                lastBin = bin;
            }
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public TimeseriesDataSet getDataSetFilteredByTimestamps(Variable variable, List<Timestamp> timestamps,
            DataLocationPreferences prefs) {
        Set<Timestamp> wanted = new HashSet<Timestamp>(timestamps);
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : data.samples(variable.getVariableName())) {
            if (wanted.contains(sample.getStamp())) {
                result.add(sample);
            }
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public double getDataSetSizeEstimation(Variable variable, Timestamp start, Timestamp end, VariableSet filters,
            TimescalingProperties scaling, int maxBytesSize, DataLocationPreferences prefs) {
        List<TimeseriesData> samples = window(variable, start, end, filters);
        double bytes = 0;
        for (TimeseriesData sample : samples) {
            bytes += 40 + valueBytes(sample);
        }
        if (scaling != null && !samples.isEmpty()) {
            long length = scaling.getScaleSize() * scaling.getTimeInterval().getTimeMs();
            long intervals = Math.max(1, (end.getTime() - start.getTime() + length - 1) / length);
            bytes = bytes / samples.size() * intervals;
        }
        return bytes;
    }

    @Override
    public TimeseriesDataSet getDataSetAlignedToTimestamp(Variable variable, Timestamp start, Timestamp end,
            Timestamp aligned, Timestamp reference, DataLocationPreferences prefs) {
        long shift = aligned != null && reference != null ? reference.getTime() - aligned.getTime() : 0;
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : window(variable, start, end, null)) {
            result.add(restamp(sample, new Timestamp(sample.getStamp().getTime() + shift)));
        }
        return LoggingData.dataSet(variable, result);
    }

    @Override
    public TimeseriesDataSet getDataSetForSpec(TimeseriesSpecification spec,
            QueryInformationFactory.TimeseriesQueryInformation queryInformation) {
        throw new UnsupportedOperationException("getDataSetForSpec is not called by the client");
    }

    @Override
    public TimeseriesDataSet getLongQuery() {
        throw new UnsupportedOperationException("getLongQuery is not called by the client");
    }

    @Override
    public TimeseriesDataSet getVectorNumericTimestamps(Variable variable, Timestamp start, Timestamp end,
            int fieldKey, DataLocationPreferences prefs) {
        throw new UnsupportedOperationException("getVectorNumericTimestamps is not called by the client");
    }

    @Override
    public void checkMaxRecsDay(Variable variable, TimeseriesDataSet ts, DatasourceIdentifier datasource) {
        throw new UnsupportedOperationException("checkMaxRecsDay is not called by the client");
    }

    /** The variable's samples in [start, end], kept only at the fundamentals' stamps when some are given. */
    private List<TimeseriesData> window(Variable variable, Timestamp start, Timestamp end, VariableSet fundamentals) {
        List<TimeseriesData> samples = data.samples(variable.getVariableName(), start, end);
        if (fundamentals == null || fundamentals.size() == 0) {
            return samples;
        }
        Set<Timestamp> stamps = new HashSet<Timestamp>();
        for (Variable fundamental : fundamentals) {
            for (TimeseriesData sample : data.samples(fundamental.getVariableName())) {
                stamps.add(sample.getStamp());
            }
        }
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData sample : samples) {
            if (stamps.contains(sample.getStamp())) {
                result.add(sample);
            }
        }
        return result;
    }

    private List<Variable> fundamentals(String pattern) {
        List<Variable> result = new ArrayList<Variable>();
        for (Variable variable : data.variables()) {
            if (variable.getVariableDataType().equals(VariableDataType.FUNDAMENTAL)
                    && LoggingData.like(variable.getVariableName(), pattern)) {
                result.add(variable);
            }
        }
        return result;
    }

    private static void requireNumeric(Variable variable, ScaleAlgorithm algorithm) {
        VariableDataType type = variable.getVariableDataType();
        if (!type.equals(VariableDataType.NUMERIC) && !type.equals(VariableDataType.NUMERIC_STATUS)) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, algorithm + " is not supported for "
                    + type + " variables");
        }
    }

    /** The number a numeric or numeric status sample holds, or null (no number, or a null value). */
    private static Double numericValue(TimeseriesData sample) {
        double value = sample instanceof NumericData ? ((NumericData) sample).getDoubleValue()
                : sample instanceof NumericStatusData ? ((NumericStatusData) sample).getDoubleValue() : Double.NaN;
        return Double.isNaN(value) ? null : value;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static boolean matches(FilterValue filter, Comparable value, Object[] values) {
        if (value == null) {
            return false;
        }
        switch (filter) {
            case EQUALS:
                return value.compareTo(values[0]) == 0;
            case GREATER:
                return value.compareTo(values[0]) > 0;
            case LESS:
                return value.compareTo(values[0]) < 0;
            case GREATER_OR_EQUALS:
                return value.compareTo(values[0]) >= 0;
            case LESS_OR_EQUALS:
                return value.compareTo(values[0]) <= 0;
            case BETWEEN:
                return value.compareTo(values[0]) >= 0 && value.compareTo(values[1]) <= 0;
            default:
                boolean in = false;
                for (Object candidate : values) {
                    in |= candidate != null && value.compareTo(candidate) == 0;
                }
                return in == filter.equals(FilterValue.IN);
        }
    }

    private static List<Integer> matchedElements(TimeseriesData sample, FilterValue filter, Double[] values) {
        double[] elements = ((VectorNumericData) sample).getDoubleValues();
        List<Integer> matched = new ArrayList<Integer>();
        for (int i = 0; i < elements.length; i++) {
            if (matches(filter, Double.isNaN(elements[i]) ? null : elements[i], values)) {
                matched.add(i);
            }
        }
        return matched;
    }

    /** The elements of a vector sample at the given indexes, which the result carries. */
    private static TimeseriesData subVector(TimeseriesData sample, List<Integer> kept) {
        int[] indexes = new int[kept.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = kept.get(i);
        }
        if (sample instanceof VectorNumericLongData) {
            long[] all = ((VectorNumericLongData) sample).getLongValues();
            long[] values = new long[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                values[i] = all[indexes[i]];
            }
            return new VectorNumericLongData(sample.getStamp(), values, indexes);
        }
        double[] all = ((VectorNumericData) sample).getDoubleValues();
        double[] values = new double[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            values[i] = all[indexes[i]];
        }
        return new VectorNumericDoubleData(sample.getStamp(), values, indexes);
    }

    private static TimeseriesData restamp(TimeseriesData sample, Timestamp stamp) {
        if (sample instanceof FundamentalData) {
            return new FundamentalData(((FundamentalData) sample).getName(), stamp,
                    ((FundamentalData) sample).getDestination());
        }
        try {
            return sample.alignToTimestamp(stamp);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int valueBytes(TimeseriesData sample) {
        if (sample instanceof VectorNumericData) {
            return 8 * ((VectorNumericData) sample).getElementCount();
        }
        if (sample instanceof StringData) {
            String value = ((StringData) sample).getVarcharValue();
            return value == null ? 0 : 2 * value.length();
        }
        if (sample instanceof FundamentalData) {
            String value = ((FundamentalData) sample).getDestination();
            return value == null ? 0 : 2 * value.length();
        }
        return 8;
    }
}
