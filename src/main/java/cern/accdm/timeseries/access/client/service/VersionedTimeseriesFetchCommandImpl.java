/*
 * Collects the parameters of one versioned time-series query through chained with* setters, then
 * runs it through one ClientVersionedTimeseriesDataController overload. A caller builds the
 * command from the controller, variable and data-location preferences and must set a time range.
 * It may also choose a derivation selection, a scale algorithm and filters, and finally calls one
 * get* method. Each get* method first validates the time range and then branches on the derivation
 * selection: the two BEST_* selections pass a derivation time to the controller, while
 * AVAILABLE_AT_TIME_OF_DATA and RAW omit it. Setters and getters share plain mutable fields with
 * no synchronization, so a derivation time filled in by one fetch stays for later fetches.
 */
package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.domain.utils.TimeUtil;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientVersionedTimeseriesDataController;
import cern.accsoft.commons.util.Assert;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder-style command: every with* method mutates this instance and returns it, so calls can be
 * chained before a single get* method executes the query.
 */
@Deprecated
class VersionedTimeseriesFetchCommandImpl implements Serializable {

    private static final long serialVersionUID = 7012630014369342609L;

    private final ClientVersionedTimeseriesDataController controller;
    private final Variable variable;
    private final DataLocationPreferences dataSource;

    private Timestamp startTime;
    private Timestamp endTime;
    /**
     * With BEST_NOW as the default, a command never given withVersion still takes the
     * derivation-time branches, and the time is filled in from the clock at the first fetch.
     */
    private DerivationSelection derivationSelection = DerivationSelection.BEST_NOW;
    /**
     * Null until withVersion sets it or, under BEST_NOW, until assertOrSetDerivationTime fills it
     * on the first fetch; it then stays set for every later fetch on this instance.
     */
    private Timestamp derivationTime;
    private ScaleAlgorithm scaleAlgorithm;
    private VariableSet fundamentals;
    private List<Timestamp> filteredTimestamps;
    /**
     * Shared by the string, numeric and vector value filters, so whichever withFilter overload
     * taking a FilterValue runs last decides its value.
     */
    private FilterValue filterValue;
    /**
     * Written both by the numeric value filter and by the vector data filter, so each of those
     * overloads overwrites the other's values.
     */
    private Double[] filteredDoubleValues;
    private String[] filteredStringValues;
    private int[] filteredVectorIndexes;
    private VectorElementsFilterSelection vectorElementsFilterSelection;

    VersionedTimeseriesFetchCommandImpl(
            final ClientVersionedTimeseriesDataController controller,
            final Variable variable, final DataLocationPreferences dataSource) {

        Assert.argNotNull(controller, "controller");
        Assert.argNotNull(variable, "variable");
        Assert.argNotNull(dataSource, "dataSource");

        this.controller = controller;
        this.variable = variable;
        this.dataSource = dataSource;
    }


    protected VersionedTimeseriesFetchCommandImpl withTimeRange(final Timestamp startTime,
                                                                final Timestamp endTime) {
        Assert.argNotNull(startTime, "startTime");
        Assert.argNotNull(endTime, "endTime");

        // A single clock reading is passed for both bounds, so both are adjusted against the same
        // instant.
        long now = System.currentTimeMillis();
        this.startTime = TimeUtil.getSafeTime(startTime, now);
        this.endTime = TimeUtil.getSafeTime(endTime, now);


        return this;
    }


    /**
     * Both values are stored unchecked. A null selection makes the enum switch in every get*
     * method throw NullPointerException, and a null time is rejected only later, and only for
     * BEST_AT_SPECIFIED_TIME.
     */
    protected VersionedTimeseriesFetchCommandImpl withVersion(final DerivationSelection derivationSelection,
                                                              final Timestamp derivationTime) {

        this.derivationSelection = derivationSelection;
        this.derivationTime = derivationTime;
        return this;
    }


    protected VersionedTimeseriesFetchCommandImpl withAggregation(final ScaleAlgorithm scaleAlgorithm) {
        this.scaleAlgorithm = scaleAlgorithm;
        return this;
    }


    /**
     * Fundamentals are the lowest-priority filter in getDataSet and the only filter honoured by
     * getNextData and getLastData; null means no such filter.
     */
    protected VersionedTimeseriesFetchCommandImpl withFilter(final VariableSet fundamentals) {
        this.fundamentals = fundamentals;
        return this;
    }


    /**
     * The array is cloned, so later changes by the caller do not reach the query. A null argument
     * leaves any earlier index filter in place.
     */
    protected VersionedTimeseriesFetchCommandImpl withFilter(final int[] filteredVectorIndexes) {
        if (filteredVectorIndexes != null) {
            this.filteredVectorIndexes = filteredVectorIndexes.clone();
        }
        return this;
    }


    /**
     * The filter value is replaced even when the array is null; isNumericValueFiltered then
     * depends on whatever double values an earlier call left behind.
     */
    protected VersionedTimeseriesFetchCommandImpl withFilter(final FilterValue filterValue,
                                                             final Double[] filteredDoubleValues) {

        this.filterValue = filterValue;
        if (filteredDoubleValues != null) {
            this.filteredDoubleValues = filteredDoubleValues.clone();
        }
        return this;
    }


    /**
     * If both string and double values are set, getDataSet applies the string filter, because it
     * is checked first.
     */
    protected VersionedTimeseriesFetchCommandImpl withFilter(final FilterValue filterValue,
                                                             final String[] filteredStringValues) {

        this.filterValue = filterValue;
        if (filteredStringValues != null) {
            this.filteredStringValues = filteredStringValues.clone();
        }
        return this;
    }


    /**
     * Sets only the selection; filteredDoubleValues keeps whatever an earlier call stored, and
     * getVectorNumericData passes it on as is.
     */
    protected VersionedTimeseriesFetchCommandImpl withFilter(final FilterValue filterValue,
                                                             final VectorElementsFilterSelection vectorElementsFilterSelection) {
        this.filterValue = filterValue;
        this.vectorElementsFilterSelection = vectorElementsFilterSelection;
        return this;
    }


    /**
     * Because the data lands in filteredDoubleValues, isNumericValueFiltered also becomes true,
     * and getDataSet would apply it as a numeric value filter.
     */
    protected VersionedTimeseriesFetchCommandImpl withFilter(final FilterValue filterValue,
                                                             final VectorElementsFilterSelection vectorElementsFilterSelection,
                                                             final Double[] filteredVectorData) {
        this.filterValue = filterValue;
        this.vectorElementsFilterSelection = vectorElementsFilterSelection;
        if (filteredVectorData != null) {
            this.filteredDoubleValues = filteredVectorData.clone();
        }
        return this;
    }


    /**
     * Copies the list into a new ArrayList. A null list throws NullPointerException from size(),
     * and an empty list is stored but treated as no timestamp filter.
     */
    protected VersionedTimeseriesFetchCommandImpl withFilter(final List<Timestamp> filteredTimestamps) {
        this.filteredTimestamps = new ArrayList<Timestamp>(filteredTimestamps.size());
        this.filteredTimestamps.addAll(filteredTimestamps);
        return this;
    }


    /**
     * Applies at most one filter, in this priority: non-empty timestamp list, string values,
     * numeric values, fundamentals; with none of them it runs an unfiltered fetch over the time
     * range.
     */
    protected TimeseriesDataSet getDataSet() throws DataAccessException {
        // The range is required even when a timestamp filter is used, although the
        // timestamp-filtered controller calls do not receive start and end.
        assertTimerange();

        TimeseriesDataSet dataSet = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                assertOrSetDerivationTime();
                if (isTimestampsFiltered()) {
                    dataSet = controller.getDataSetFiltered(variable, derivationTime,
                                                            filteredTimestamps, dataSource);
                } else if (isStringValueFiltered()) {
                    dataSet = controller.getStringDataValueFiltered(variable, startTime,
                                                                    endTime, derivationTime, filterValue, filteredStringValues, dataSource);
                } else if (isNumericValueFiltered()) {
                    dataSet = controller.getNumericDataValueFiltered(variable, startTime,
                                                                     endTime, derivationTime, filterValue, filteredDoubleValues, dataSource);
                } else if (fundamentals != null) {
                    dataSet = controller.getDataSetFiltered(variable, startTime, endTime,
                                                            derivationTime, fundamentals, dataSource);
                } else {
                    dataSet = controller.getDataSet(variable, startTime, endTime,
                                                    derivationTime, dataSource);
                }
                break;

            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                if (isTimestampsFiltered()) {
                    dataSet = controller.getDataSetFiltered(variable, filteredTimestamps, dataSource);
                } else if (isStringValueFiltered()) {
                    dataSet = controller.getStringDataValueFiltered(variable, startTime, endTime, filterValue,
                                                                    filteredStringValues, dataSource);
                } else if (isNumericValueFiltered()) {
                    dataSet = controller.getNumericDataValueFiltered(variable, startTime, endTime, filterValue,
                                                                     filteredDoubleValues, dataSource);
                } else if (fundamentals != null) {
                    dataSet = controller.getDataSetFiltered(variable, startTime, endTime,
                                                            fundamentals, dataSource);
                } else {
                    dataSet = controller.getDataSet(variable, startTime, endTime, dataSource);
                }
                break;

            default:
                unreachableCode();
                break;
        }

        // A null from the controller becomes an empty TimeseriesDataSetImpl, so this method,
        // unlike the other get* methods, never returns null.
        return dataSet == null ? new TimeseriesDataSetImpl() : dataSet;
    }


    /**
     * Every filter is ignored here, and a scale algorithm set through withAggregation is required.
     * The controller result is returned as is, so it may be null.
     */
    protected TimeseriesData getAggregatedData() throws DataAccessException {
        assertTimerange();
        Assert.notNull(scaleAlgorithm,
                       "Scaling algorithm for fetching aggregated data can't be null");

        TimeseriesData data = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                assertOrSetDerivationTime();
                data = controller.getAggregatedData(variable, startTime, endTime,
                                                    derivationTime, scaleAlgorithm, dataSource);
                break;

            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                data = controller.getAggregatedData(variable, startTime, endTime, scaleAlgorithm, dataSource);
                break;
            default:
                unreachableCode();
                break;
        }

        return data;
    }


    /**
     * Fundamentals are the only filter considered; value, index and timestamp filters have no
     * effect. The controller result may be null.
     */
    protected TimeseriesData getNextData() throws DataAccessException {
        assertTimerange();

        TimeseriesData data = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                assertOrSetDerivationTime();
                if (fundamentals != null) {
                    data = controller.getNextData(variable, startTime, endTime,
                                                  derivationTime, fundamentals, dataSource);
                } else {

                    data = controller.getNextData(variable, startTime, endTime,
                                                  derivationTime, dataSource);
                }
                break;

            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                if (fundamentals != null) {
                    data = controller.getNextData(variable, startTime, endTime,
                                                  fundamentals, dataSource);
                } else {
                    data = controller.getNextData(variable, startTime, endTime, dataSource);
                }
                break;
            default:
                unreachableCode();
                break;
        }

        return data;
    }


    /**
     * Follows the same branching as getNextData: fundamentals are the only filter considered, and
     * a null result is passed through.
     */
    protected TimeseriesData getLastData() throws DataAccessException {
        assertTimerange();

        TimeseriesData data = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                assertOrSetDerivationTime();
                if (fundamentals != null) {
                    data = controller.getLastData(variable, startTime, endTime,
                                                  derivationTime, fundamentals, dataSource);
                } else {
                    data = controller.getLastData(variable, startTime, endTime,
                                                  derivationTime, dataSource);
                }
                break;

            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                if (fundamentals != null) {
                    data = controller.getLastData(variable, startTime, endTime,
                                                  fundamentals, dataSource);
                } else {
                    data = controller.getLastData(variable, startTime, endTime, dataSource);
                }
                break;
            default:
                unreachableCode();
                break;
        }

        return data;
    }


    /**
     * Like getAggregatedData, this requires a scale algorithm, ignores every filter and returns
     * the controller result unchanged.
     */
    protected TimeseriesData getExtremeData() throws DataAccessException {
        assertTimerange();
        Assert.notNull(scaleAlgorithm,
                       "Scaling algorithm for fetching extreme data can't be null");

        TimeseriesData data = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                assertOrSetDerivationTime();
                data = controller.getExtremeData(variable, startTime, endTime,
                                                 derivationTime, scaleAlgorithm, dataSource);
                break;

            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                data = controller.getExtremeData(variable, startTime, endTime, scaleAlgorithm, dataSource);
                break;
            default:
                unreachableCode();
                break;
        }

        return data;
    }


    /**
     * An index filter takes precedence over a value filter. The value-filter call passes
     * vectorElementsFilterSelection and filteredDoubleValues as stored, either possibly null. With
     * neither filter it falls back to a plain fetch.
     */
    protected TimeseriesDataSet getVectorNumericData() throws DataAccessException {
        assertTimerange();

        TimeseriesDataSet data = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                assertOrSetDerivationTime();
                if (filteredVectorIndexes != null) {
                    data = controller.getVectorNumericDataIndexFiltered(variable,
                                                                        startTime, endTime, derivationTime, filteredVectorIndexes, dataSource);
                } else if (filterValue != null) {
                    data = controller.getVectorNumericDataValueFiltered(variable,
                                                                        startTime, endTime, derivationTime, filterValue, vectorElementsFilterSelection,
                                                                        filteredDoubleValues, dataSource);
                } else {
                    data = controller.getDataSet(variable, startTime, endTime, derivationTime, dataSource);
                }
                break;

            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                if (filteredVectorIndexes != null) {
                    data = controller.getVectorNumericDataIndexFiltered(variable,
                                                                        startTime, endTime, filteredVectorIndexes, dataSource);
                } else if (filterValue != null) {
                    data = controller.getVectorNumericDataValueFiltered(variable,
                                                                        startTime, endTime, filterValue, vectorElementsFilterSelection,
                                                                        filteredDoubleValues, dataSource);
                } else {
                    data = controller.getDataSet(variable, startTime, endTime, dataSource);
                }
                break;
            default:
                unreachableCode();
                break;
        }

        return data;
    }


    /**
     * Only filterValue decides the branch; vectorElementsFilterSelection and any index filter are
     * not passed to the controller.
     */
    protected TimeseriesDataSet getVectorNumericElements() throws DataAccessException {
        assertTimerange();

        TimeseriesDataSet data = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                assertOrSetDerivationTime();
                if (filterValue != null) {
                    data = controller.getVectorNumericElementsValueFiltered(variable,
                                                                            startTime, endTime, derivationTime, filterValue,
                                                                            filteredDoubleValues, dataSource);
                } else {
                    data = controller.getDataSet(variable, startTime, endTime, derivationTime, dataSource);
                }
                break;

            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                if (filterValue != null) {
                    data = controller.getVectorNumericElementsValueFiltered(variable,
                                                                            startTime, endTime, filterValue,
                                                                            filteredDoubleValues, dataSource);
                } else {
                    data = controller.getDataSet(variable, startTime, endTime, dataSource);
                }
                break;
            default:
                unreachableCode();
                break;
        }

        return data;
    }


    /**
     * BEST_AT_SPECIFIED_TIME requires a caller-supplied time. BEST_NOW fills in the current time
     * only when none is stored, so a time given through withVersion, or one set by an earlier
     * fetch, is kept.
     */
    private void assertOrSetDerivationTime() {
        if (derivationSelection == DerivationSelection.BEST_AT_SPECIFIED_TIME) {
            Assert.notNull(derivationTime, "Derivation time can't be null");
        } else {
            if (derivationTime == null) {
                derivationTime = new Timestamp(System.currentTimeMillis());
            }
        }
    }


    /**
     * Equal bounds pass the check. For example, start 10:00 with end 09:59 throws
     * ILLEGAL_ARGUMENT, while start and end both at 10:00 are accepted.
     */
    private void assertTimerange() throws DataAccessException {
        Assert.notNull(startTime, "Start time can't be null");
        Assert.notNull(endTime, "End time can't be null");
        if (endTime.before(startTime)) {
            throw new DataAccessException(
                                                 DataAccessException.ILLEGAL_ARGUMENT,
                                                 String.format("Provided end time '%s' is before start time '%s",
                                                               endTime, startTime));
        }
    }


    /**
     * Always throws, naming the selection, for any derivation selection that the switch statements
     * do not list.
     */
    private void unreachableCode() throws DataAccessException {
        throw new DataAccessException(
                                             DataAccessException.UNREACHABLE_CODE,
                                             String.format("Selected derviation type '%s' is not supported",
                                                           derivationSelection));
    }


    /**
     * Needs both the comparison value and the double array. The vector data overload of withFilter
     * sets both fields, so it also satisfies this check.
     */
    private boolean isNumericValueFiltered() {
        return filterValue != null && filteredDoubleValues != null;
    }


    private boolean isStringValueFiltered() {
        return filterValue != null && filteredStringValues != null;
    }


    /**
     * An empty list counts as no timestamp filter, so getDataSet then falls through to the value,
     * fundamentals or unfiltered branches.
     */
    private boolean isTimestampsFiltered() {
        return filteredTimestamps != null && !filteredTimestamps.isEmpty();
    }
}
