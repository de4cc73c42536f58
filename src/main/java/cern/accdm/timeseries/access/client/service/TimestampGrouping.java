/*
 * Builds a table with one row per distinct timestamp across several data sets and one column per
 * variable. The columns follow the order in which the sets were added, after a leading UTC_STAMP
 * header. Each add appends the variable's header and puts each entry at that variable's position
 * in its stamp's row. Earlier columns a stamp lacks are filled with NaN placeholders whose stamp
 * is null. All sets must be added before getMultiColumnTimeseriesDataSet, which sorts the stamps,
 * turns entries into strings (null for placeholders and null values) and pads short rows with
 * nulls.
 */
package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.FundamentalData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.MultiColumnTimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.StringData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class TimestampGrouping {

    private ArrayList<String> headers = null;
    /**
     * Maps each stamp to its row, whose entries are the variable columns in header order.
     * Hashtable rejects null keys, so an entry with a null stamp throws NullPointerException.
     */
    private Hashtable<Timestamp, TimeseriesDataSet> timestamps = new Hashtable<>();

    TimestampGrouping() {
        this.headers = new ArrayList<>();
        this.headers.add("UTC_STAMP");
    }

    void addTimeseriesData(Variable variable, TimeseriesDataSet dataSet) throws DataAccessException {
        // The header is added first, so the current variable's index within a row is
        // headers.size()-2.
        headers.add(variable.getVariableName());
        ListIterator<TimeseriesData> timeseriesDataIt = dataSet.listIterator();
        while (timeseriesDataIt.hasNext()) {
            TimeseriesData timeseriesData = timeseriesDataIt.next();
            Timestamp stamp = timeseriesData.getStamp();
            // The check is per entry, so entries of this set met before a vector entry are already
            // stored and its header is already added when this throws.
            if (timeseriesData.getVariableDataType().equals(VariableDataType.VECTOR_NUMERIC)) {
                throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                        "The Vector Numeric Data Type is not supported for timestamp grouping output");
            }
            if (timestamps.containsKey(stamp)) {
                // update existing timeseries dataset
                TimeseriesDataSet timeseriesDataSet = timestamps.get(stamp);
                // For each earlier column that getTimeSeriesData reports as null, a placeholder is
                // appended, so the new entry lands after them. For example, with headers
                // UTC_STAMP, A, B, C, positions 0 and 1 are checked, and the C entry goes to
                // position 2.
                for (int i = 0; i < headers.size() - 2; i++) {
                    if (timeseriesDataSet.getTimeSeriesData(i) == null) {
                        timeseriesDataSet.addTimeSeriesData(new NumericDoubleData(null, Double.NaN));
                    }
                }
                timeseriesDataSet.addTimeSeriesData(timeseriesData);
            } else {
                TimeseriesDataSetImpl timeseriesDataSet = new TimeseriesDataSetImpl();
                // This appends headers.size()-2 placeholders. For example, with headers UTC_STAMP,
                // A, B, one placeholder fills A and the B entry goes to position 1.
                for (int i = 2; i < headers.size(); i++) {
                    timeseriesDataSet.addTimeSeriesData(new NumericDoubleData(null, Double.NaN));
                }
                timeseriesDataSet.addTimeSeriesData(timeseriesData);
                timestamps.put(stamp, timeseriesDataSet);
            }
        }
    }

    MultiColumnTimeseriesDataSet getMultiColumnTimeseriesDataSet() throws DataAccessException {
        MultiColumnTimeseriesDataSetImpl data = new MultiColumnTimeseriesDataSetImpl();
        // The header list itself is passed in, not a copy.
        data.setColumnHeaders(this.headers);

        ArrayList<Timestamp> timestampOrdered = new ArrayList<>(timestamps.keySet());
        // Rows come out in ascending Timestamp order, even though Hashtable keys have no order.
        Collections.sort(timestampOrdered);
        Iterator<Timestamp> timestampsIt = timestampOrdered.iterator();

        // one multi column row of data per timestamp
        while (timestampsIt.hasNext()) {
            Timestamp timestamp = timestampsIt.next();
            // The row holds only the variable columns; the stamp goes to addRowOfData separately.
            List<String> row = new ArrayList<>();

            TimeseriesDataSet timeseriesDataSet = timestamps.get(timestamp);
            Iterator<TimeseriesData> timeseriesDataIt = timeseriesDataSet.iterator();
            int count = 0;
            while (timeseriesDataIt.hasNext()) {
                count++;
                TimeseriesData timeseriesData = timeseriesDataIt.next();
                if (timeseriesData == null) {
                    row.add(null);
                } else if (timeseriesData.getStamp() == null) {
                    row.add(null);
                } else if (timeseriesData.getVariableDataType().equals(VariableDataType.NUMERIC)) {
                    NumericData numericData = (NumericData) timeseriesData;
                    if (!numericData.isNullValue()) {
                        row.add(numericData.toStringValue());
                    } else {
                        row.add(null);
                    }
                } else if (timeseriesData.getVariableDataType().equals(VariableDataType.NUMERIC_STATUS)) {
                    NumericStatusData numericStatusData = (NumericStatusData) timeseriesData;
                    if (!numericStatusData.isNullValue()) {
                        row.add(numericStatusData.toStringValue());
                    } else {
                        row.add(null);
                    }
                } else if (timeseriesData.getVariableDataType().equals(VariableDataType.FUNDAMENTAL)) {
                    FundamentalData fundamentalData = (FundamentalData) timeseriesData;
                    if (fundamentalData.getDestination() != null) {
                        row.add(fundamentalData.getDestination());
                    } else {
                        row.add(null);
                    }
                } else if (timeseriesData.getVariableDataType().equals(VariableDataType.TEXT)) {
                    StringData stringData = (StringData) timeseriesData;
                    if (stringData.getVarcharValue() != null) {
                        row.add(stringData.getVarcharValue());
                    } else {
                        row.add(null);
                    }
                } else {
                    throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The " + timeseriesData.getVariableDataType()
                            + " data type is not supported for timestamp grouping output");
                }
            }

            // set null values to missing columns
            for (int i = count; i < headers.size() - 1; i++) {
                // The padding covers stamps that later variables never had. For example, with
                // headers UTC_STAMP, A, B, C and a row holding one entry, count is 1, two nulls
                // are added, and the row ends with three cells.
                row.add(null);
            }

            data.addRowOfData(timestamp, row);
        }
        return data;
    }
}
