package cern.accdm.timeseries.access.util;

import cern.accdm.timeseries.access.exceptions.DataAccessException;

/**
 * Constants shared by the timeseries access classes.
 */
public final class TimeseriesAccessConstants {

    /**
     * Thrown when a numeric variable's native type is neither long nor double.
     */
    public static final DataAccessException VARIABLE_TYPE_EXCEPTION = new DataAccessException(
            DataAccessException.ILLEGAL_ARGUMENT, "The variable's numeric type must be long or double");

    private TimeseriesAccessConstants() {
    }
}
