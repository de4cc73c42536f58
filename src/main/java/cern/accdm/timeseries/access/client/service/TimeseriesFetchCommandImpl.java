/*
 * Gathers the parameters of one data fetch for a variable through chained setters that each return
 * the same command, then turns them into a single controller call in getDataSet. A value filter
 * takes precedence: the variable's type picks a numeric, vector or text filtered query, and the
 * fundamentals, time range and filter values are passed along. Without a value filter, alignment
 * stamps lead to an aligned fetch. With neither, an empty data set is returned, even if
 * fundamentals or a time range were set. The setters can be called in any order before getDataSet.
 */
package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterProperties;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.utils.TimeUtil;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientTimeseriesDataController;
import cern.accsoft.commons.util.Assert;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Implementation of the command executed in order to retrieve the actual data of a Variable for a specific
 * time interval.
 */
@Deprecated
class TimeseriesFetchCommandImpl implements Serializable {

    private static final long serialVersionUID = 4394013854839936754L;

    /**
     * The constructor guarantees that these three fields are non-null.
     */
    private final ClientTimeseriesDataController controller;
    private final Variable variable;
    private final DataLocationPreferences dataSource;

    /**
     * Both stay null until withTimeRange is called, and getDataSet passes them on as they are.
     */
    private Timestamp startTime = null;
    private Timestamp endTime = null;
    /**
     * If either alignment stamp is non-null and no value filter is set, getDataSet performs an
     * aligned fetch.
     */
    private Timestamp alignEndTime;
    private Timestamp alignStartTime;

    /**
     * Only used by the value-filtered queries; it may be null.
     */
    private VariableSet fundamentals;

    /**
     * A non-null filterValue selects the filtered path in getDataSet. Double values serve NUMERIC
     * and VECTOR_NUMERIC variables, and string values serve TEXT variables.
     */
    private FilterValue filterValue;
    private Double[] filteredDoubleValues;
    private String[] filteredStringValues;
    /**
     * When non-null, the vector query that takes an element selection is used; when null, the
     * elements query is used.
     */
    private VectorElementsFilterSelection vectorElementsFilterSelection;

    TimeseriesFetchCommandImpl(ClientTimeseriesDataController controller, Variable variable,
            DataLocationPreferences dataSource) {

        Assert.argNotNull(controller, "controller");
        Assert.argNotNull(variable, "variable");
        Assert.argNotNull(dataSource, "dataSource");

        this.controller = controller;
        this.variable = variable;
        this.dataSource = dataSource;

    }

    /**
     * Equal start and end times are allowed, because before() is strict.
     */
    protected TimeseriesFetchCommandImpl withTimeRange(Timestamp startTime, Timestamp endTime) {
        Assert.argNotNull(startTime, "startTime");
        Assert.argNotNull(endTime, "endTime");

        // The order check uses the raw arguments, before getSafeTime adjusts them.
        if (endTime.before(startTime)) {
            throw new IllegalArgumentException(String.format("Provided end time '%s' is before start time '%s",
                    endTime, startTime));
        }

        // The current time is read once, so both ends are adjusted against the same instant.
        long now = System.currentTimeMillis();
        this.startTime = TimeUtil.getSafeTime(startTime, now);
        this.endTime = TimeUtil.getSafeTime(endTime, now);

        return this;
    }

    protected TimeseriesFetchCommandImpl withFilter(VariableSet fundamentals) {
        this.fundamentals = fundamentals;
        return this;
    }

    protected TimeseriesFetchCommandImpl withFilter(FilterValue filter, Double[] values) {
        VariableDataType variableDataType = variable.getVariableDataType();

        // The datatype check runs even when filter or values are null, so a variable with no
        // datatype fails here in every case.
        Assert.notNull(variableDataType, "Variable '" + variable.getVariableName() + "' datatype is null");

        // If either argument is null, nothing changes and any earlier filter stays in place.
        if (filter != null && values != null) {
            filterValue = filter;
            // The array is cloned, so later changes to the caller's array do not affect the
            // command.
            filteredDoubleValues = values.clone();
        }

        return this;
    }

    protected TimeseriesFetchCommandImpl withFilter(FilterValue filter, String[] values) {
        if (filter != null && values != null) {
            filterValue = filter;
            filteredStringValues = values.clone();
        }

        return this;
    }

    /**
     * The selection is stored even when it is null, and a null selection sends getDataSet to the
     * per-element vector query.
     */
    protected TimeseriesFetchCommandImpl withFilter(FilterValue filter, VectorElementsFilterSelection selection,
            Double[] values) {
        if (filter != null && values != null) {
            filterValue = filter;
            vectorElementsFilterSelection = selection;
            filteredDoubleValues = values.clone();
        }

        return this;
    }

    protected TimeseriesFetchCommandImpl withFilter(VariableValueFilterProperties valueFilterProperties) {
        if (valueFilterProperties != null) {
            Object[] values = valueFilterProperties.getValues();
            if (values != null) {
                // The runtime component type of the array decides the branch. For example, an
                // Object[] passes the Double test, because Object is assignable from Double, and
                // goes to the numeric branch. An Integer[] passes neither test and throws.
                final Class<?> componentType = values.getClass().getComponentType();

                if (componentType.isAssignableFrom(Double.class)) {
                    // Once the branch is chosen, the values come from getNumericValues or
                    // getStringValues, not from the array inspected above.
                    return withFilter(valueFilterProperties.getFilter(), valueFilterProperties
                            .getFilterVectorElements(), valueFilterProperties.getNumericValues());
                } else if (componentType.isAssignableFrom(String.class)) {
                    return withFilter(valueFilterProperties.getFilter(), valueFilterProperties.getStringValues());
                } else {
                    throw new IllegalArgumentException(String.format("Filter values are of unsupported type: '%s'",
                            componentType));
                }
            }

        }
        return this;
    }

    /**
     * Note the parameter order: the end stamp comes first, then the start stamp.
     */
    protected TimeseriesFetchCommandImpl alignedToTimestamp(Timestamp endTime, Timestamp startTime) {
        this.alignEndTime = endTime;
        this.alignStartTime = startTime;

        return this;
    }

    protected TimeseriesDataSet getDataSet() throws DataAccessException {

        TimeseriesDataSet data = null;

        // A value filter wins: any alignment stamps are ignored while filterValue is set.
        if (filterValue != null) {
            switch (variable.getVariableDataType()) {

                case NUMERIC:
                    data = controller.getNumericDataFilteredByFundamentalsAndValue(
                            variable,
                            startTime,
                            endTime,
                            fundamentals,
                            filterValue,
                            filteredDoubleValues,
                            dataSource);
                    break;

                case VECTOR_NUMERIC:
                    if (this.vectorElementsFilterSelection != null) {
                        data = controller.getVectorNumericDataFilteredByFundamentalsAndValue(
                                variable,
                                startTime,
                                endTime,
                                fundamentals,
                                filterValue,
                                vectorElementsFilterSelection,
                                filteredDoubleValues,
                                dataSource);
                    } else {
                        data = controller.getVectorNumericElementsFilteredByFundamentalsAndValue(
                                variable,
                                startTime,
                                endTime,
                                fundamentals,
                                filterValue,
                                filteredDoubleValues,
                                dataSource);
                    }
                    break;

                case TEXT:
                    data = controller.getStringDataFilteredByFundamentalsAndValue(
                            variable,
                            startTime,
                            endTime,
                            fundamentals,
                            filterValue,
                            filteredStringValues,
                            dataSource);
                    break;

                // FUNDAMENTAL, NUMERIC_STATUS and any other type cannot be value-filtered here and
                // raise IllegalStateException.
                default:
                    throw new IllegalStateException("Variable Type " + variable.getVariableDataType()
                            + " is not treated in getDataSet()");

            }
        } else if (alignEndTime != null || alignStartTime != null) {
            // The controller's result is returned directly, so it does not go through the
            // empty-set substitution below.
            return controller
                    .getDataSetAlignedToTimestamp(variable, startTime, endTime, alignEndTime,
                            alignStartTime, dataSource);
        }

        // This also covers the case with neither a filter nor alignment, which yields an empty
        // TimeseriesDataSetImpl.
        return data == null ? new TimeseriesDataSetImpl() : data;
    }
}
