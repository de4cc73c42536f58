/*
 * Turns a timestamp and a BigDecimal into a numeric data object whose storage matches the
 * requested primitive class, long or double; any other class throws the shared variable-type
 * exception from TimeseriesAccessConstants.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata;

import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericLongData;
import cern.accdm.timeseries.access.util.TimeseriesAccessConstants;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Based on the requested type, gets the proper numeric data model.
 *
 */
public class TimeseriesDataFactory {

    /**
     * Construct a NumericData.
     * @return a NumericData.
     * 
     */
    public static NumericData getNumericDataBasedOnType(Timestamp tstamp, BigDecimal value, Class<?> type) throws SQLException {
        if (type.equals(long.class)) {
            // BigDecimal.longValue drops the fraction, so 3.7 is stored as 3.
            return new NumericLongData(tstamp, value.longValue());
        }else if (type.equals(double.class)) {
            // A null value is stored as Double.NaN.
            return new NumericDoubleData(tstamp, value != null ? value.doubleValue() : Double.NaN );
        } else {
            throw TimeseriesAccessConstants.VARIABLE_TYPE_EXCEPTION;
        }
    }
}
