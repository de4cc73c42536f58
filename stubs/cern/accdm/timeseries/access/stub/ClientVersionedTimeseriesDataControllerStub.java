/*
 * Stand-in for the logging data server's versioned timeseries data controller (not the real server): answers every
 * ClientVersionedTimeseriesDataController method the client calls from the samples of the data file (LoggingData),
 * each in the version asked for, and otherwise by the rules of ClientTimeseriesDataControllerStub. A sample record
 * is a sample's first (raw) version; later versions come from this record of the data file:
 *
 *   version|NAME|STAMP|VALID_FROM|VALUE...
 *       another version of the sample of NAME at STAMP (value fields as for "sample"), in force from VALID_FROM
 *
 * With a version time, each sample is served in the version in force at that time (the one with the latest
 * VALID_FROM not after it; the raw one if none is). Without one (the client's RAW and AVAILABLE_AT_TIME_OF_DATA),
 * in the version in force at the sample's own stamp, which is the raw one unless a version was valid before the
 * data was taken. getDataSetFiltered(Variable, Timestamp, List, prefs) takes a version time as its Timestamp: that
 * is what the client passes there.
 */
package cern.accdm.timeseries.access.stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.service.ClientVersionedTimeseriesDataController;

public class ClientVersionedTimeseriesDataControllerStub implements ClientVersionedTimeseriesDataController {

    private final LoggingData data;

    /** The version records of each variable, in file order. */
    private final Map<String, List<String[]>> versions = new HashMap<String, List<String[]>>();

    public ClientVersionedTimeseriesDataControllerStub(LoggingData data) {
        this.data = data;
        for (String[] version : data.records("version")) {
            if (!versions.containsKey(version[0])) {
                versions.put(version[0], new ArrayList<String[]>());
            }
            versions.get(version[0]).add(version);
        }
    }

    @Override
    public TimeseriesDataSet getDataSet(Variable variable, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return at(null).getDataSet(variable, start, end, prefs);
    }

    @Override
    public TimeseriesDataSet getDataSet(Variable variable, Timestamp start, Timestamp end, Timestamp versionTime,
            DataLocationPreferences prefs) {
        return at(versionTime).getDataSet(variable, start, end, prefs);
    }

    @Override
    public TimeseriesDataSet getDataSetFiltered(Variable variable, List<Timestamp> timestamps,
            DataLocationPreferences prefs) {
        return at(null).getDataSetFilteredByTimestamps(variable, timestamps, prefs);
    }

    @Override
    public TimeseriesDataSet getDataSetFiltered(Variable variable, Timestamp start, Timestamp end,
            VariableSet fundamentals, DataLocationPreferences prefs) {
        return at(null).getDataSet(variable, start, end, fundamentals, prefs);
    }

    @Override
    public TimeseriesDataSet getDataSetFiltered(Variable variable, Timestamp start, Timestamp end,
            Timestamp versionTime, VariableSet fundamentals, DataLocationPreferences prefs) {
        return at(versionTime).getDataSet(variable, start, end, fundamentals, prefs);
    }

    @Override
    public TimeseriesDataSet getDataSetFiltered(Variable variable, Timestamp versionTime, List<Timestamp> timestamps,
            DataLocationPreferences prefs) {
        return at(versionTime).getDataSetFilteredByTimestamps(variable, timestamps, prefs);
    }

    @Override
    public TimeseriesData getAggregatedData(Variable variable, Timestamp start, Timestamp end,
            ScaleAlgorithm algorithm, DataLocationPreferences prefs) {
        return at(null).getAggregateData(variable, start, end, algorithm, prefs);
    }

    @Override
    public TimeseriesData getAggregatedData(Variable variable, Timestamp start, Timestamp end, Timestamp versionTime,
            ScaleAlgorithm algorithm, DataLocationPreferences prefs) {
        return at(versionTime).getAggregateData(variable, start, end, algorithm, prefs);
    }

    @Override
    public TimeseriesData getExtremeData(Variable variable, Timestamp start, Timestamp end, ScaleAlgorithm algorithm,
            DataLocationPreferences prefs) {
        return at(null).getExtremeData(variable, start, end, algorithm, prefs);
    }

    @Override
    public TimeseriesData getExtremeData(Variable variable, Timestamp start, Timestamp end, Timestamp versionTime,
            ScaleAlgorithm algorithm, DataLocationPreferences prefs) {
        return at(versionTime).getExtremeData(variable, start, end, algorithm, prefs);
    }

    @Override
    public TimeseriesData getNextData(Variable variable, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return at(null).getNextData(variable, start, end, prefs);
    }

    @Override
    public TimeseriesData getNextData(Variable variable, Timestamp start, Timestamp end, VariableSet fundamentals,
            DataLocationPreferences prefs) {
        return at(null).getNextData(variable, start, end, fundamentals, prefs);
    }

    @Override
    public TimeseriesData getNextData(Variable variable, Timestamp start, Timestamp end, Timestamp versionTime,
            DataLocationPreferences prefs) {
        return at(versionTime).getNextData(variable, start, end, prefs);
    }

    @Override
    public TimeseriesData getNextData(Variable variable, Timestamp start, Timestamp end, Timestamp versionTime,
            VariableSet fundamentals, DataLocationPreferences prefs) {
        return at(versionTime).getNextData(variable, start, end, fundamentals, prefs);
    }

    @Override
    public TimeseriesData getLastData(Variable variable, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return at(null).getLastData(variable, start, end, prefs);
    }

    @Override
    public TimeseriesData getLastData(Variable variable, Timestamp start, Timestamp end, VariableSet fundamentals,
            DataLocationPreferences prefs) {
        return at(null).getLastData(variable, start, end, fundamentals, prefs);
    }

    @Override
    public TimeseriesData getLastData(Variable variable, Timestamp start, Timestamp end, Timestamp versionTime,
            DataLocationPreferences prefs) {
        return at(versionTime).getLastData(variable, start, end, prefs);
    }

    @Override
    public TimeseriesData getLastData(Variable variable, Timestamp start, Timestamp end, Timestamp versionTime,
            VariableSet fundamentals, DataLocationPreferences prefs) {
        return at(versionTime).getLastData(variable, start, end, fundamentals, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericDataIndexFiltered(Variable variable, Timestamp start, Timestamp end,
            int[] indexes, DataLocationPreferences prefs) {
        return at(null).getVectorNumericDataIndexFiltered(variable, start, end, indexes, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericDataIndexFiltered(Variable variable, Timestamp start, Timestamp end,
            Timestamp versionTime, int[] indexes, DataLocationPreferences prefs) {
        return at(versionTime).getVectorNumericDataIndexFiltered(variable, start, end, indexes, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, VectorElementsFilterSelection selection, Double[] values,
            DataLocationPreferences prefs) {
        return at(null).getVectorNumericDataValueFiltered(variable, start, end, filter, selection, values, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            Timestamp versionTime, FilterValue filter, VectorElementsFilterSelection selection, Double[] values,
            DataLocationPreferences prefs) {
        return at(versionTime).getVectorNumericDataValueFiltered(variable, start, end, filter, selection, values,
                prefs);
    }

    @Override
    public TimeseriesDataSet getNumericDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, Double[] values, DataLocationPreferences prefs) {
        return at(null).getNumericDataValueFiltered(variable, start, end, filter, values, prefs);
    }

    @Override
    public TimeseriesDataSet getNumericDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            Timestamp versionTime, FilterValue filter, Double[] values, DataLocationPreferences prefs) {
        return at(versionTime).getNumericDataValueFiltered(variable, start, end, filter, values, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericElementsValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, Double[] values, DataLocationPreferences prefs) {
        return at(null).getVectorNumericElementsValueFiltered(variable, start, end, filter, values, prefs);
    }

    @Override
    public TimeseriesDataSet getVectorNumericElementsValueFiltered(Variable variable, Timestamp start, Timestamp end,
            Timestamp versionTime, FilterValue filter, Double[] values, DataLocationPreferences prefs) {
        return at(versionTime).getVectorNumericElementsValueFiltered(variable, start, end, filter, values, prefs);
    }

    @Override
    public TimeseriesDataSet getStringDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            FilterValue filter, String[] values, DataLocationPreferences prefs) {
        return at(null).getStringDataValueFiltered(variable, start, end, filter, values, prefs);
    }

    @Override
    public TimeseriesDataSet getStringDataValueFiltered(Variable variable, Timestamp start, Timestamp end,
            Timestamp versionTime, FilterValue filter, String[] values, DataLocationPreferences prefs) {
        return at(versionTime).getStringDataValueFiltered(variable, start, end, filter, values, prefs);
    }

    @Override
    public VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp start, Timestamp end,
            DataLocationPreferences prefs) {
        return at(null).getVariableStats(variables, start, end, prefs);
    }

    @Override
    public VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp start, Timestamp end,
            Timestamp versionTime, DataLocationPreferences prefs) {
        return at(versionTime).getVariableStats(variables, start, end, prefs);
    }

    @Override
    public VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp start, Timestamp end,
            VariableSet fundamentals, DataLocationPreferences prefs) {
        return at(null).getFilteredVariableStats(variables, start, end, fundamentals, prefs);
    }

    @Override
    public VariableStatisticsSet getVariableStatistics(VariableSet variables, Timestamp start, Timestamp end,
            Timestamp versionTime, VariableSet fundamentals, DataLocationPreferences prefs) {
        return at(versionTime).getFilteredVariableStats(variables, start, end, fundamentals, prefs);
    }

    /** The unversioned controller over the samples in their version at versionTime (null: at their own stamp). */
    private ClientTimeseriesDataControllerStub at(Timestamp versionTime) {
        return new ClientTimeseriesDataControllerStub(new Versions(versionTime));
    }

    /** The data with each sample in the version in force at a time. */
    private final class Versions extends LoggingData {

        private final Timestamp versionTime;

        Versions(Timestamp versionTime) {
            this.versionTime = versionTime;
        }

        @Override
        public List<TimeseriesData> samples(String variableName) {
            List<TimeseriesData> raw = data.samples(variableName);
            List<String[]> records = versions.get(variableName);
            if (records == null) {
                return raw;
            }
            VariableImpl variable = data.variable(variableName);
            List<TimeseriesData> result = new ArrayList<TimeseriesData>();
            for (TimeseriesData sample : raw) {
                Timestamp time = versionTime != null ? versionTime : sample.getStamp();
                String[] inForce = null;
                for (String[] record : records) {
                    Timestamp validFrom = stamp(record[2]);
                    if (stamp(record[1]).equals(sample.getStamp()) && !validFrom.after(time)
                            && (inForce == null || !validFrom.before(stamp(inForce[2])))) {
                        inForce = record;
                    }
                }
                result.add(inForce == null ? sample
                        : toData(variable, sample.getStamp(), Arrays.copyOfRange(inForce, 3, inForce.length)));
            }
            return result;
        }

        @Override
        public List<VariableImpl> variables() {
            return data.variables();
        }

        @Override
        public VariableImpl variable(String name) {
            return data.variable(name);
        }

        @Override
        public List<String[]> records(String kind) {
            return data.records(kind);
        }
    }
}
