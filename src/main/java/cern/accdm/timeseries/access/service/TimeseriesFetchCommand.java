/*
 * Describes a chainable request for a timeseries data set. Each with... method and
 * alignedToTimestamp returns a TimeseriesFetchCommand, so the time range, filters and alignment
 * can be chained before getDataSet runs the fetch, which can throw DataAccessException. A filter
 * can be a variable set, numeric or string values paired with a FilterValue, a vector element
 * selection, or a VariableValueFilterProperties object.
 */
package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.VectorElementsFilterSelection;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.filter.value.VariableValueFilterProperties;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.sql.Timestamp;

public interface TimeseriesFetchCommand {
    
    TimeseriesFetchCommand withTimeRange(Timestamp startTime, Timestamp endTime);

	TimeseriesFetchCommand withFilter(VariableSet filter);

	TimeseriesFetchCommand withFilter(FilterValue filterValue, Double[] values);

	TimeseriesFetchCommand withFilter(FilterValue filterValue, String[] stringValues);

	TimeseriesFetchCommand withFilter(FilterValue filterValue, VectorElementsFilterSelection elementsSelection, Double[] values);
    
	TimeseriesFetchCommand withFilter(VariableValueFilterProperties properties);

	TimeseriesFetchCommand alignedToTimestamp(Timestamp alignmentTime, Timestamp endTime);
           
	TimeseriesDataSet getDataSet() throws DataAccessException;
}
