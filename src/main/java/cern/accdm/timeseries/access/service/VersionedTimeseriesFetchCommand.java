/*
 * Describes a chainable request for versioned timeseries data. The version, given as a derivation
 * selection and a version time, is set through methods that each return a
 * VersionedTimeseriesFetchCommand, as are the time range, an aggregation algorithm and one of
 * several filter forms, so the calls can be chained. One of the terminal getters then runs the
 * query. Some getters return a whole TimeseriesDataSet and others a single TimeseriesData sample,
 * and every getter declares DataAccessException.
 */
package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.List;

/**
 * Command to fetch versioned timeseries data. Parametrization is done through the available methods.
 *
 */
public interface VersionedTimeseriesFetchCommand {

	/**
	 * Being an interface field, this is implicitly public, static and final, and every
	 * implementation shares it as the named default derivation selection.
	 */
	DerivationSelection DEFAULT_DERIVATION_SELECTION = DerivationSelection.BEST_NOW;

	VersionedTimeseriesFetchCommand withVersion(DerivationSelection derivationSelection, Timestamp versionTime);

	VersionedTimeseriesFetchCommand withTimeRange(Timestamp startTime, Timestamp endTime);

	VersionedTimeseriesFetchCommand withAggregation(ScaleAlgorithm scaleAlgorithm);

	VersionedTimeseriesFetchCommand withFilter(VariableSet filter);

	VersionedTimeseriesFetchCommand withFilter(int[] indexes);

	VersionedTimeseriesFetchCommand withFilter(FilterValue filterValue, Double[] values);

	VersionedTimeseriesFetchCommand withFilter(FilterValue filterValue, String[] stringValues);

	/**
	 * Unlike the other FilterValue overloads, this one takes no values array, only the element
	 * selection.
	 */
	VersionedTimeseriesFetchCommand withFilter(FilterValue filterValue, VectorElementsFilterSelection elementsSelection);

	VersionedTimeseriesFetchCommand withFilter(FilterValue filterValue, VectorElementsFilterSelection elementsSelection, Double[] values);

	VersionedTimeseriesFetchCommand withFilter(List<Timestamp> timestamps);

	TimeseriesDataSet getDataSet() throws DataAccessException;

	TimeseriesData getAggregatedData() throws DataAccessException;

	TimeseriesData getNextData() throws DataAccessException;

	TimeseriesData getLastData() throws DataAccessException;

	TimeseriesData getExtremeData() throws DataAccessException;

	TimeseriesDataSet getVectorNumericElements() throws DataAccessException;

	TimeseriesDataSet getVectorNumericData() throws DataAccessException;

}
