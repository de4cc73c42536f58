/*
 * Describes a chainable request for statistics over a variable set. The version, time range and a
 * variable-set filter are set through methods that return the command type, and getStatistics runs
 * the query, declaring DataAccessException.
 */
package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.sql.Timestamp;

public interface VersionedVariableStatisticsFetchCommand {

	VersionedVariableStatisticsFetchCommand withVersion(DerivationSelection derivationSelection, Timestamp versionTime);

	VersionedVariableStatisticsFetchCommand withTimeRange(Timestamp startTime, Timestamp endTime);

	VersionedVariableStatisticsFetchCommand withFilter(VariableSet filter);

	VariableStatisticsSet getStatistics() throws DataAccessException;

}
