package cern.accdm.timeseries.access.domain.sql;

/**
 * The type of filter to be used in the generated <tt>SQLFilter</tt>.
 */
public enum SqlFilterTypes {
    /**
     * The SQL name here is "query_flags", which differs from the constant name, so renaming the
     * constant does not change the SQL filter name.
     */
    QUERY_FILTERS("query_flags"),
    VARIABLE_ID("variable_id"),
    VARIABLE_DATA_TYPE("variable_data_type"),
    VARIABLE_TYPE("variable_type"),
    VARIABLE_NATIVE_TYPE("variable_native_type"),
    FUNDAMENTAL_VARIABLES("fundamental_variables"),
    VALUE_FILTER_TYPE("value_filter_type"),
    START_TIME("start_time"),
    END_TIME("end_time");

    String sqlFilterName;

    SqlFilterTypes(String sqlFilterName) {
        this.sqlFilterName = sqlFilterName;
    }

    /**
     * @return the sqlFilterName
     */
    public String getSQLFilterName() {
        return sqlFilterName;
    }
}
