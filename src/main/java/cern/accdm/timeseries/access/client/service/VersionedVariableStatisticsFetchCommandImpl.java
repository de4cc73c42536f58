/*
 * Holds the parameters of a statistics query over a set of variables and hands them to an overload
 * of ClientVersionedTimeseriesDataController.getVariableStatistics. A caller constructs it from
 * the controller, variables and data-location preferences, must set a time range and may set a
 * version and a fundamentals filter before calling getStatistics. That method checks the range,
 * then picks one of four overloads from the derivation selection and from whether fundamentals are
 * set.
 */
package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.domain.utils.TimeUtil;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientVersionedTimeseriesDataController;
import cern.accdm.timeseries.access.service.VersionedTimeseriesFetchCommand;
import cern.accsoft.commons.util.Assert;

import java.io.Serializable;
import java.sql.Timestamp;

@Deprecated
class VersionedVariableStatisticsFetchCommandImpl implements Serializable {

    private static final long serialVersionUID = 6630041432021520998L;

    private final ClientVersionedTimeseriesDataController controller;
    private final VariableSet variables;
    private final DataLocationPreferences dataSource;

    private Timestamp startTime;
    private Timestamp endTime;
    /**
     * The default selection comes from the constant on VersionedTimeseriesFetchCommand rather than
     * from a literal.
     */
    private DerivationSelection derivationSelection = VersionedTimeseriesFetchCommand.DEFAULT_DERIVATION_SELECTION;
    private Timestamp derivationTime;
    /**
     * When null, getStatistics calls the unfiltered overloads.
     */
    private VariableSet fundamentals;

    VersionedVariableStatisticsFetchCommandImpl(
            final ClientVersionedTimeseriesDataController controller, final VariableSet variables,
            final DataLocationPreferences dataSource) {

        Assert.argNotNull(controller, "controller");
        Assert.argNotNull(variables, "variables");
        Assert.argNotNull(dataSource, "dataSource");

        this.controller = controller;
        this.variables = variables;
        this.dataSource = dataSource;
    }


    protected VersionedVariableStatisticsFetchCommandImpl withFilter(final VariableSet fundamentals) {
        this.fundamentals = fundamentals;
        return this;
    }


    protected VersionedVariableStatisticsFetchCommandImpl withTimeRange(final Timestamp startTime,
                                                                        final Timestamp endTime) {
        Assert.argNotNull(startTime, "startTime");
        Assert.argNotNull(endTime, "endTime");

        // One clock reading serves both bounds, so they are adjusted against the same instant.
        long now = System.currentTimeMillis();
        this.startTime = TimeUtil.getSafeTime(startTime, now);
        this.endTime = TimeUtil.getSafeTime(endTime, now);

        return this;
    }


    /**
     * Stored unchecked: a null selection makes the switch in getStatistics throw
     * NullPointerException, and a null time is rejected only for BEST_AT_SPECIFIED_TIME.
     */
    protected VersionedVariableStatisticsFetchCommandImpl withVersion(final DerivationSelection derivationSelection,
                                                                      final Timestamp derivationTime) {
        this.derivationSelection = derivationSelection;
        this.derivationTime = derivationTime;
        return this;
    }


    /**
     * The controller result is returned unchanged, so it may be null. An unlisted selection throws
     * DataAccessException with UNREACHABLE_CODE.
     */
    protected VariableStatisticsSet getStatistics() throws DataAccessException {
        assertTimerange();

        VariableStatisticsSet statisticsSet = null;
        switch (derivationSelection) {

            case BEST_AT_SPECIFIED_TIME:
            case BEST_NOW:
                // Under BEST_NOW this replaces the stored derivation time with the current time,
                // then both BEST_* branches pass it to the controller.
                assertOrSetDerivationTime();
                if (fundamentals != null) {
                    statisticsSet = controller.getVariableStatistics(variables, startTime, endTime,
                                                                     derivationTime, fundamentals, dataSource);
                } else {
                    statisticsSet = controller.getVariableStatistics(variables, startTime, endTime,
                                                                     derivationTime, dataSource);
                }
                break;
            case AVAILABLE_AT_TIME_OF_DATA:
            case RAW:
                if (fundamentals != null) {
                    statisticsSet = controller.getVariableStatistics(variables, startTime, endTime,
                                                                     fundamentals, dataSource);
                } else {
                    statisticsSet = controller.getVariableStatistics(variables, startTime, endTime, dataSource);
                }
                break;
            default:
                throw new DataAccessException(
                                                     DataAccessException.UNREACHABLE_CODE,
                                                     String.format("Selected derviation type '%s' is not supported",
                                                                   derivationSelection));
        }

        return statisticsSet;
    }


    /**
     * Only BEST_AT_SPECIFIED_TIME keeps the supplied time, and it must be non-null. Every other
     * selection that reaches here overwrites derivationTime with the current time on each call,
     * even when withVersion supplied one.
     */
    private void assertOrSetDerivationTime() {
        if (derivationSelection == DerivationSelection.BEST_AT_SPECIFIED_TIME) {
            Assert.notNull(derivationTime, "Derivation time can't be null");
        } else {
            derivationTime = new Timestamp(System.currentTimeMillis());
        }
    }


    /**
     * Equal start and end are accepted; an end strictly before the start throws ILLEGAL_ARGUMENT.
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
}
