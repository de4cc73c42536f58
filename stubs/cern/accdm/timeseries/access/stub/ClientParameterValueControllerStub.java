/*
 * Stand-in for the logging data server's ClientParameterValueController (not the real server): acquired values of
 * device parameters, computed from the data file (LoggingData). Its record kind, one acquisition a line:
 *
 *   acquired|DEVICE|PROPERTY|ACQ_STAMP|CYCLE_STAMP|SELECTOR|FIELD:TYPE=VALUE|FIELD:TYPE=VALUE...
 *       TYPE boolean, byte, short, int, long, float, double or String; TYPE[] an array (VALUE comma-separated);
 *       TYPE[][] a 2-D array (rows separated by ';')
 *
 * Windows include both ends. The fundamental filter keeps the values whose cycle stamp is a sample stamp of one of
 * the FUNDAMENTAL variables with those external ids (in the datasource asked). A numeric filter keeps the values whose
 * field lies in [min, max]; for an array or 2-D array field, some element in the 1-based index ranges must. Several
 * filters must all hold. Lists follow spec.getSortOrder() (ascending when it is null); DATASET_AND_LAST adds the last
 * value before the window within a YEAR; LAST_DATA and NEXT_DATA give at most one value.
 */
package cern.accdm.timeseries.access.stub;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.LongStream;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.utils.ParameterValueUtils.SortOrder;
import cern.accdm.timeseries.access.service.ClientParameterValueController;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.Filter;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.ResultType;
import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ValueHeaderImpl;

public class ClientParameterValueControllerStub implements ClientParameterValueController {

    private static final Comparator<AcquiredParameterValue> BY_ACQ_STAMP = Comparator.comparingLong(v -> acq(v));

    private final LoggingData data;

    /** Per "DEVICE/PROPERTY", in ascending acquisition stamp order. */
    private final Map<String, List<AcquiredParameterValue>> values = new HashMap<String, List<AcquiredParameterValue>>();

    public ClientParameterValueControllerStub(LoggingData data) {
        this.data = data;
        for (String[] r : data.records("acquired")) {
            Map<String, SimpleParameterValue> fields = new LinkedHashMap<String, SimpleParameterValue>();
            for (int i = 5; i < r.length; i++) {
                int colon = r[i].indexOf(':');
                int equals = r[i].indexOf('=');
                fields.put(r[i].substring(0, colon), ParameterValueFactory.newParameterValue(
                        parse(r[i].substring(colon + 1, equals), r[i].substring(equals + 1))));
            }
            values.computeIfAbsent(r[0] + "/" + r[1], k -> new ArrayList<AcquiredParameterValue>())
                    .add(new AcquiredParameterValueImpl(new ValueHeaderImpl(LoggingData.stamp(r[2]).getTime(),
                            LoggingData.stamp(r[3]).getTime(), r[4]), ParameterValueFactory.newParameterValue(fields)));
        }
        values.values().forEach(list -> list.sort(BY_ACQ_STAMP));
    }

    @Override
    public AcquiredParameterValue getParameterValue(String device, String property, Timestamp timestamp,
            DatasourceIdentifier datasource) {
        List<AcquiredParameterValue> at = window(values(device, property), timestamp.getTime(), timestamp.getTime());
        return at.isEmpty() ? null : at.get(0);
    }

    @Override
    public List<AcquiredParameterValue> getParameterValues(String device, String property, Timestamp startTimestamp,
            Timestamp endTimestamp, DatasourceIdentifier datasource) {
        return window(values(device, property), startTimestamp.getTime(), endTimestamp.getTime());
    }

    @Override
    public List<Timestamp> getTimestamps(String deviceName, String propertyName, Timestamp startTimestamp,
            Timestamp endTimestamp, DatasourceIdentifier datasource) {
        List<Timestamp> stamps = new ArrayList<Timestamp>();
        for (AcquiredParameterValue value : getParameterValues(deviceName, propertyName, startTimestamp, endTimestamp,
                datasource)) {
            stamps.add(new Timestamp(acq(value)));
        }
        return stamps;
    }

    @Override
    public List<AcquiredParameterValue> getParameterValues(ParameterValueSpecification spec,
            DatasourceIdentifier datasource) {
        List<AcquiredParameterValue> all = values(spec.getDeviceName(), spec.getPropertyName());
        if (spec.getFundamentalIDs() != null) {
            Set<Long> cycles = fundamentalStamps(spec.getFundamentalIDs(), datasource);
            all.removeIf(value -> !cycles.contains(value.getHeader().getCycleStampMillis()));
        }
        List<AcquiredParameterValue> result = new ArrayList<AcquiredParameterValue>();
        if (!spec.isDataSetWithTimeRange()) {
            Set<Long> stamps = new HashSet<Long>();
            spec.getTimestamps().forEach(stamp -> stamps.add(stamp.getTime()));
            all.stream().filter(value -> stamps.contains(acq(value))).forEach(result::add);
            return result;
        }
        long start = spec.getStartTime().getTime();
        result = window(all, start, spec.getEndTime().getTime());
        if (spec.getResultType() == ResultType.DATASET) {
            result.removeIf(value -> !spec.getNumericFilters().stream().allMatch(filter -> matches(value, filter)));
        } else if (spec.getResultType() == ResultType.DATASET_AND_LAST) {
            result.addAll(last(window(all, start - LoggingTimeInterval.YEAR.getTimeMs(), start - 1)));
        } else if (spec.getResultType() == ResultType.DATASET_OR_LASTDATA && result.isEmpty()) {
            result = last(window(all, start - spec.getDataSetOrLastDataInterval().getTimeMs(), start - 1));
        }
        result.sort(spec.getSortOrder() == SortOrder.DESC ? BY_ACQ_STAMP.reversed() : BY_ACQ_STAMP);
        if (spec.getResultType() == ResultType.LAST_DATA || spec.getResultType() == ResultType.NEXT_DATA) {
            result = new ArrayList<AcquiredParameterValue>(result.subList(0, Math.min(1, result.size())));
        }
        return result;
    }

    @Override
    public MapParameterValue getParameterTimeSeries(String device, String property, Timestamp startTimeStamp,
            Timestamp endTimeStamp, long[] fieldKeys, DatasourceIdentifier datasource) {
        // This stub throws on every call, whereas the controller it imitates answers with a
        // MapParameterValue time series for the parameter between the two stamps.
        throw new UnsupportedOperationException("Not called by the client");
    }

    /** A copy of the values of the parameter. */
    private List<AcquiredParameterValue> values(String device, String property) {
        return new ArrayList<AcquiredParameterValue>(
                values.getOrDefault(device + "/" + property, Collections.<AcquiredParameterValue>emptyList()));
    }

    private static long acq(AcquiredParameterValue value) {
        return value.getHeader().getAcqStampMillis();
    }

    private static List<AcquiredParameterValue> window(List<AcquiredParameterValue> list, long start, long end) {
        List<AcquiredParameterValue> result = new ArrayList<AcquiredParameterValue>();
        list.stream().filter(value -> acq(value) >= start && acq(value) <= end).forEach(result::add);
        return result;
    }

    /** The last value of an ascending list, as a list of at most one. */
    private static List<AcquiredParameterValue> last(List<AcquiredParameterValue> list) {
        return new ArrayList<AcquiredParameterValue>(list.subList(Math.max(0, list.size() - 1), list.size()));
    }

    private Set<Long> fundamentalStamps(long[] ids, DatasourceIdentifier datasource) {
        Set<Long> stamps = new HashSet<Long>();
        for (VariableImpl variable : data.variables()) {
            long id = variable.getVariableExternalId(datasource);
            if (variable.getVariableDataType() == VariableDataType.FUNDAMENTAL && LongStream.of(ids).anyMatch(i -> i == id)) {
                for (TimeseriesData sample : data.samples(variable.getVariableName())) {
                    stamps.add(sample.getStamp().getTime());
                }
            }
        }
        return stamps;
    }

    private static boolean matches(AcquiredParameterValue value, Filter filter) {
        SimpleParameterValue field = ((MapParameterValue) value.getValue()).get(filter.getFieldName());
        if (field == null) {
            return false;
        }
        Object object = field.getObject();
        if (filter.getFromColIndex() == 0) {
            return inRange(object, filter);
        }
        if (filter.getFromRowIndex() == 0) {
            return anyInRange(object, filter);
        }
        for (int row = filter.getFromRowIndex() - 1; row < Math.min(filter.getToRowIndex(), length(object)); row++) {
            if (anyInRange(Array.get(object, row), filter)) {
                return true;
            }
        }
        return false;
    }

    /** Some element of the array at the filter's column indexes lies in the filter's range. */
    private static boolean anyInRange(Object array, Filter filter) {
        for (int i = filter.getFromColIndex() - 1; i < Math.min(filter.getToColIndex(), length(array)); i++) {
            if (inRange(Array.get(array, i), filter)) {
                return true;
            }
        }
        return false;
    }

    private static int length(Object array) {
        return array.getClass().isArray() ? Array.getLength(array) : 0;
    }

    private static boolean inRange(Object object, Filter filter) {
        return object instanceof Number && ((Number) object).doubleValue() >= filter.getFieldValueMin()
                && ((Number) object).doubleValue() <= filter.getFieldValueMax();
    }

    /** The value of a field of a record: see the record kind above. */
    private static Object parse(String type, String text) {
        if (type.endsWith("[]")) {
            String element = type.substring(0, type.length() - 2);
            String[] parts = text.isEmpty() ? new String[0] : text.split(element.endsWith("[]") ? ";" : ",");
            Object array = Array.newInstance(elementClass(element), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(array, i, parse(element, parts[i].trim()));
            }
            return array;
        }
        switch (type) {
            case "boolean":
                return Boolean.valueOf(text);
            case "byte":
                return Byte.valueOf(text);
            case "short":
                return Short.valueOf(text);
            case "int":
                return Integer.valueOf(text);
            case "long":
                return Long.valueOf(text);
            case "float":
                return Float.valueOf(text);
            case "double":
                return Double.valueOf(text);
            case "String":
                return text;
            default:
                throw new IllegalArgumentException("Unknown field type " + type);
        }
    }

    private static Class<?> elementClass(String type) {
        if (type.endsWith("[]")) {
            return Array.newInstance(elementClass(type.substring(0, type.length() - 2)), 0).getClass();
        }
        if ("String".equals(type)) {
            return String.class;
        }
        try {
            return (Class<?>) parse(type, "0").getClass().getField("TYPE").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown field type " + type, e);
        }
    }
}
