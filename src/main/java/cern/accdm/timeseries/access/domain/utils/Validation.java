/*
 * Argument checks for time-series reads that throw DataAccessException with the ILLEGAL_ARGUMENT
 * code, plus a clamp of end times to one minute before the system clock. checkFilterValues runs
 * its checks in a fixed order: first null arguments and a missing first value, then the value
 * array's runtime type against the data type, then the variable's own type, and last the number of
 * values the filter needs. The first rule that fails decides the message. The methods keep no
 * state; only checkSafeEndTime returns a value, and the others either return normally or throw.
 */
package cern.accdm.timeseries.access.domain.utils;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.List;

/**
 * This class provides methods for interpreting and checking validity of common input data values.
 */
public class Validation {
    
    /**
     * Checks if requested time will not be too close to system time.
     * 
     */
    public static Timestamp checkSafeEndTime(Timestamp stamp) {
       // Reads the system clock on each call, so the cap moves: a stamp 30 seconds old is pulled
       // back to 60 seconds before now, while one two minutes old is returned unchanged. A null
       // stamp throws NullPointerException at the after call.
       Timestamp safeStamp = new Timestamp(System.currentTimeMillis() - (60 * 1000));
       if (stamp.after(safeStamp)) {
               return safeStamp;
       }
       return stamp;
    }
    
    /**
     * Checks whether a variable (VariableImpl entity) is valid and it's VariableDataType matches the one being passed.
     * 
     * @param variable
     * @param dataType
     * @throws DataAccessException
     *      The exception may be thrown for the following errors: ILLEGAL_ARGUMENT.
     */
    public static void checkVariableDataType(final Variable variable, final VariableDataType dataType) throws DataAccessException {
        // Nulls are reported before the types are compared, so a null variable or type gets its
        // own message rather than a NullPointerException.
        if (variable == null) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The variable is null!");
        }
        if (dataType == null) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The dataType is null!");
        }
        
        if (!variable.getVariableDataType().equals(dataType)) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                    "The variable " + variable.getVariableName() + " must be " + dataType +
                            " but is" + variable.getVariableDataType());
        }
    }
    
    /**
     * Checks whether the input parameters (variable, filter and values) are valid and for the proper data type,
     * ready to be used for time series retrieval.
     * 
     * @param variable
     * @param dataType
     * @param filter
     * @param values
     * @throws DataAccessException
     */
    public static void checkFilterValues(final Variable variable,
            final VariableDataType dataType, final FilterValue filter, final Object[] values) 
                throws DataAccessException {
        if (variable == null) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The given variable is not valid");
        }
        if (dataType == null) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The given dataType is null");
        }
        if (filter == null) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "A filter is needed");
        }
        // Only the first element is tested for null; for IN and NOT_IN, later elements pass
        // through unchecked.
        if (values == null || values.length == 0 || values[0] == null) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                    "No values were supplied for " + dataType + " filtering");
        }
        
        // The filter must suit the data type before the value count is looked at, so TEXT with
        // BETWEEN fails here even when two Strings are given. The instanceof tests look at the
        // array's runtime type, so an Object[] holding only Strings is rejected for TEXT.
        switch (dataType) {
            case TEXT :
                if (!filter.equals(FilterValue.IN) && !filter.equals(FilterValue.NOT_IN) &&
                        !filter.equals(FilterValue.EQUALS)) {
                    throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                            "The given filter is not valid for text data. " +
                                    "Only EQUALS, IN and NOT_IN are the allowed filters for TEXT data");
                }
                if (!(values instanceof String[])) {
                    throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The given values must be String[]");
                }
                break;
            // Numeric types put no limit on the filter at this stage and need a Double[].
            case NUMERIC:
            case VECTOR_NUMERIC:
                if (!(values instanceof Double[])) {
                    throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The given values must be Double[]");
                }
                break;

            // Data types other than TEXT, NUMERIC and VECTOR_NUMERIC cannot be filtered by value
            // at all.
            default :
                throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                        "The value filtering is not avaiable for " + dataType);
        }
        
        // The variable's type is compared only after the arguments pass, so a mismatched variable
        // given wrong values reports the values first.
        if (!variable.getVariableDataType().equals(dataType)) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                    "The given variable must be " + dataType.name() +
                            " but is " + variable.getVariableDataType());
        }
        
        switch(filter) {
            case GREATER :
            case LESS :
            case GREATER_OR_EQUALS :
            case LESS_OR_EQUALS :
            case EQUALS :
                // Exactly one value is required; {5.0, 6.0} with GREATER fails.
                if (values.length != 1 || (values.length == 1 && values[0] == null)) {
                    throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                            "Expected only 1 value for filter " + filter.name() +
                                    " but found " + values.length);
                }
                break;
            case BETWEEN :
                // BETWEEN needs exactly two non-null values, for example {1.0, 2.0}; a null second
                // value is caught here, since the earlier check looked only at the first.
                if (values.length != 2 || (values[0] == null || values[1] == null)) {
                    throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,
                            "Expected only 2 values for filter " + filter.name() + " but found " + values.length);
                }
                break;
            case IN :
            case NOT_IN :
                break;
            // A filter not listed here ends in IllegalStateException rather than
            // DataAccessException.
            default :
                throw new IllegalStateException("Case not handled, Filter " + filter);
        }
    }
    
    public static void checkTimestamps(final List<Timestamp> ts)
            throws DataAccessException {
        // Rejects a null or empty list; the timestamps inside are not examined.
        if (ts == null || ts.size() < 1) {
            throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "Timestamps not valid ");
        }
    }
    
}
