/*
 * Converts client time-series data sets in two ways: it re-samples one variable's data onto the
 * stamps of another data set, and it merges several data sets into one table keyed by timestamp.
 * Alignment walks the driving set once and asks the set being aligned for an entry at each stamp.
 * It then builds a fresh entry of the variable's own type. The merge hands each set to a new
 * TimestampGrouping in list order and returns the table that grouping builds.
 */
package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.FundamentalData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericLongData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.StringData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericLongData;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.util.TimeseriesAccessConstants;

import java.sql.Timestamp;
import java.util.List;

class TimeseriesDataConverter {

    /**
     * Produces one entry per driving entry, in driving order, each carrying the driving stamp and
     * whatever dataSetToAlign returns for that stamp; where nothing is returned, only double
     * numeric variables get an entry (NaN), other types skip that stamp.
     */
    TimeseriesDataSet getDataAlignedToTimestamps(Variable variable, TimeseriesDataSet dataSetToAlign,
            TimeseriesDataSet drivingDataSet) {

        TimeseriesDataSetImpl dsResult = new TimeseriesDataSetImpl();

        for (TimeseriesData data : drivingDataSet) {
            // Timestamp is mutable, so each result entry gets its own copy and does not share the
            // driving entry's object.
            Timestamp stamp = (Timestamp) data.getStamp().clone();
            // A null result is treated as no value for this stamp; which entry comes back for a
            // stamp lies with dataSetToAlign.
            TimeseriesData alignedData = dataSetToAlign.getTimeseriesDataOrLast(data.getStamp());

            // The branch is chosen by the variable's declared type, not by alignedData's class, so
            // the casts below throw ClassCastException if dataSetToAlign holds entries of another
            // type.
            switch (variable.getVariableDataType()) {
                case FUNDAMENTAL:
                    if (alignedData == null) break;
                    dsResult.add(new FundamentalData(stamp, ((FundamentalData) alignedData)
                            .getDestination()));
                    break;
                case TEXT:
                    if (alignedData == null) break;
                    dsResult.add(new StringData(stamp, ((StringData) alignedData).getVarcharValue()));
                    break;
                case NUMERIC:
                    if (variable.isDouble()) {
                        // Only this branch turns a missing aligned value into NaN; every other
                        // branch skips the stamp when alignedData is missing.
                        dsResult.add(new NumericDoubleData(stamp, alignedData != null ? ((NumericData) alignedData)
                                .getDoubleValue() : Double.NaN));
                    } else if (variable.isLong()) {
                        // This break leaves the switch, not the loop, so the stamp is skipped and
                        // the loop moves on to the next driving entry.
                        if (alignedData == null) break;
                        dsResult.add(new NumericLongData(stamp, ((NumericData) alignedData).getLongValue()));
                    } else {
                        // A numeric variable that is neither double nor long aborts the whole
                        // conversion, and no partial result is returned.
                        throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
                    }
                    break;
                case VECTOR_NUMERIC:
                    // The null check runs before the double/long test, so a vector variable of
                    // neither kind only throws at a stamp that has aligned data.
                    if (alignedData == null) break;
                    if (variable.isDouble()) {
                        dsResult.add(new VectorNumericDoubleData(stamp, ((VectorNumericData) alignedData)
                                .getDoubleValues()));
                    } else if (variable.isLong()) {
                        dsResult.add(new VectorNumericLongData(stamp, ((VectorNumericData) alignedData).getLongValues()));
                    } else {
                        throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
                    }
                    break;
                case NUMERIC_STATUS:
                    if (alignedData == null) break;
                    dsResult.add(new NumericStatusData(stamp, ((NumericStatusData) alignedData).getDoubleValue(),
                            ((NumericStatusData) alignedData).getNumericStatus()));
                    break;
                default:
                    // Any other data type stops the conversion with an ILLEGAL_ARGUMENT error
                    // naming that type.
                    throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, variable.getVariableDataType() + " not defined");
            }
        }

        // The variable is set even when the driving set is empty, so an empty result still carries
        // its variable.
        dsResult.setVariable(variable);
        return dsResult;
    }

    /**
     * List order fixes the column order after the timestamp column, and each set's getVariable()
     * supplies its column header, so every set needs its variable set. Any vector numeric entry
     * makes the grouping throw.
     */
    MultiColumnTimeseriesDataSet createMultiColumnDataSet(List<TimeseriesDataSet> dataSets) {
        TimestampGrouping timestampGrouping = new TimestampGrouping();
        for (TimeseriesDataSet dataSet : dataSets) {
            timestampGrouping.addTimeseriesData(dataSet.getVariable(), dataSet);
        }
        return timestampGrouping.getMultiColumnTimeseriesDataSet();
    }
}
