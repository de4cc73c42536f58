/*
 * Stand-in for the logging data server (not the real server): the data it serves, kept in memory and loaded
 * from a plain data file. One record a line, fields separated by '|', blank lines and lines starting with '#'
 * skipped. The first field names the kind of record; stamps are UTC, "yyyy-MM-dd HH:mm:ss.SSS".
 *
 *   variable|NAME|DATA_TYPE|NATIVE|UNIT|DESCRIPTION[|VARIABLE_TYPE[|virtual]]
 *       DATA_TYPE a VariableDataType constant; NATIVE "double", "long" or "-"; VARIABLE_TYPE defaults to ONLINE;
 *       "virtual" marks a virtual variable (computed on the client by its derivations)
 *   sample|NAME|STAMP|VALUE...
 *       NUMERIC: number; NUMERIC_STATUS: number|status; TEXT: text; VECTOR_NUMERIC: comma-separated numbers, where
 *       "VALUE*COUNT" stands for COUNT copies of VALUE; FUNDAMENTAL: destination
 *
 * Each controller of the stand-in reads its own other kinds of record through records(kind); each kind is
 * documented at the top of the stand-in controller that reads it (Client*ControllerStub). A vector variable
 * named by a "vectorelements" record (ClientVariableControllerStub) has vector element names; one named by a
 * "derivation" record (ClientVariableControllerStub) has a derivation context.
 */
package cern.accdm.timeseries.access.stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.constants.VariableType;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.FundamentalData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericLongData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.StringData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericLongData;

public class LoggingData {

    /** Ascending stamp order, the order every data set is served in. */
    public static final Comparator<TimeseriesData> BY_STAMP = new Comparator<TimeseriesData>() {
        @Override
        public int compare(TimeseriesData a, TimeseriesData b) {
            return a.getStamp().compareTo(b.getStamp());
        }
    };

    private final Map<String, List<String[]>> records = new LinkedHashMap<String, List<String[]>>();

    private final Map<String, VariableImpl> variables = new LinkedHashMap<String, VariableImpl>();

    private final Map<String, List<TimeseriesData>> samples = new LinkedHashMap<String, List<TimeseriesData>>();

    public LoggingData(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            List<String[]> kind = records.get(fields[0]);
            if (kind == null) {
                kind = new ArrayList<String[]>();
                records.put(fields[0], kind);
            }
            kind.add(Arrays.copyOfRange(fields, 1, fields.length));
        }
        long id = 1;
        for (String[] v : records("variable")) {
            Class<?> nativeType = "double".equals(v[2]) ? double.class : "long".equals(v[2]) ? long.class : null;
            VariableType type = v.length > 5 ? VariableType.valueOf(v[5]) : VariableType.ONLINE;
            VariableImpl variable = new VariableImpl.VariableBuilder().setInternalId(id).setVariableName(v[0])
                    .setDataType(VariableDataType.valueOf(v[1])).setNativeType(nativeType).setUnit(v[3])
                    .setDescription(v[4]).setVariableType(type)
                    .setVectornumericContextId(hasRecord("vectorelements", v[0]) ? Long.valueOf(id) : null)
                    .setDerivationContextId(hasRecord("derivation", v[0]) ? Long.valueOf(id) : null)
                    .setVirtual(v.length > 6 && "virtual".equals(v[6]))
                    .addVariableDataSource(DatasourceIdentifier.LHCLOG_PRO, id).build();
            variables.put(v[0], variable);
            samples.put(v[0], new ArrayList<TimeseriesData>());
            id++;
        }
        for (String[] s : records("sample")) {
            VariableImpl variable = variables.get(s[0]);
            if (variable == null) {
                throw new IOException("Sample of an unknown variable: " + s[0]);
            }
            samples.get(s[0]).add(toData(variable, stamp(s[1]), Arrays.copyOfRange(s, 2, s.length)));
        }
        for (List<TimeseriesData> list : samples.values()) {
            Collections.sort(list, BY_STAMP);
        }
    }

    /** For a view of other data that overrides what it serves. */
    protected LoggingData() {
    }

    /**
     * The records of one kind, each without its first field, in file order. The list is live: a controller
     * that writes (synchronized on this data) adds, changes or removes records in it.
     */
    public synchronized List<String[]> records(String kind) {
        List<String[]> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<String[]>();
            records.put(kind, list);
        }
        return list;
    }

    private boolean hasRecord(String kind, String firstField) {
        for (String[] record : records(kind)) {
            if (record[0].equals(firstField)) {
                return true;
            }
        }
        return false;
    }

    public List<VariableImpl> variables() {
        return new ArrayList<VariableImpl>(variables.values());
    }

    /** The variable of that name, or null. */
    public VariableImpl variable(String name) {
        return variables.get(name);
    }

    /** All samples of the variable, in ascending stamp order. */
    public List<TimeseriesData> samples(String variableName) {
        List<TimeseriesData> list = samples.get(variableName);
        return list == null ? Collections.<TimeseriesData>emptyList() : list;
    }

    /** The samples of the variable in [start, end], both ends included, in ascending stamp order. */
    public List<TimeseriesData> samples(String variableName, Timestamp start, Timestamp end) {
        List<TimeseriesData> result = new ArrayList<TimeseriesData>();
        for (TimeseriesData data : samples(variableName)) {
            if (!data.getStamp().before(start) && !data.getStamp().after(end)) {
                result.add(data);
            }
        }
        return result;
    }

    /** A data set of the variable holding the given samples. */
    public static TimeseriesDataSetImpl dataSet(Variable variable, List<? extends TimeseriesData> data) {
        TimeseriesDataSetImpl set = new TimeseriesDataSetImpl();
        set.setVariable(variable);
        set.addAll(data);
        return set;
    }

    /** Builds one sample of the variable from the value fields of a data file record. */
    public static TimeseriesData toData(Variable variable, Timestamp stamp, String[] value) {
        switch (variable.getVariableDataType()) {
            case NUMERIC:
                return variable.isLong() ? new NumericLongData(stamp, Long.parseLong(value[0]))
                        : new NumericDoubleData(stamp, Double.parseDouble(value[0]));
            case NUMERIC_STATUS:
                return new NumericStatusData(stamp, new BigDecimal(value[0]), value.length > 1 ? value[1] : null);
            case TEXT:
                return new StringData(stamp, value[0]);
            case VECTOR_NUMERIC:
                List<String> elements = new ArrayList<String>();
                for (String element : value[0].isEmpty() ? new String[0] : value[0].split(",")) {
                    String[] repeated = element.split("\\*");
                    elements.addAll(Collections.nCopies(repeated.length > 1 ? Integer.parseInt(repeated[1].trim()) : 1,
                            repeated[0]));
                }
                if (variable.isLong()) {
                    long[] longs = new long[elements.size()];
                    for (int i = 0; i < longs.length; i++) {
                        longs[i] = Long.parseLong(elements.get(i).trim());
                    }
                    return new VectorNumericLongData(stamp, longs);
                }
                double[] doubles = new double[elements.size()];
                for (int i = 0; i < doubles.length; i++) {
                    doubles[i] = Double.parseDouble(elements.get(i).trim());
                }
                return new VectorNumericDoubleData(stamp, doubles);
            case FUNDAMENTAL:
                return new FundamentalData(variable.getVariableName(), stamp, value[0]);
            default:
                throw new IllegalArgumentException("Unsupported data type " + variable.getVariableDataType());
        }
    }

    /** Parses a UTC stamp, "yyyy-MM-dd HH:mm:ss.SSS" (the milliseconds may be left out). */
    public static Timestamp stamp(String text) {
        SimpleDateFormat format = new SimpleDateFormat(text.contains(".") ? "yyyy-MM-dd HH:mm:ss.SSS"
                : "yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new Timestamp(format.parse(text).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad stamp: " + text, e);
        }
    }

    /** SQL LIKE: '%' any run of characters, '_' one character; case-sensitive. */
    public static boolean like(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return text.matches(regex.toString());
    }
}
