/*
 * Collects query parameters for a timeseries lookup into a map keyed by SQL filter names, plus a
 * list of flag strings marking which query variants apply. Setters write values into the map, and
 * some also append a flag. getFilterValues then stores those flags as a String array under the
 * query-filters key and returns the same map. Both collections are final, so clone and the
 * protected setters refill them in place rather than replacing them.
 */
package cern.accdm.timeseries.access.service.spec;

import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.sql.SqlFilterTypes;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeseriesSpecification {

	/**
	 * Flag names kept in insertion order and turned into an array only when getFilterValues runs.
	 */
	private final List<String> queryFilters = new ArrayList<String>();

	private final Map<String, Object> filterValues = new HashMap<String, Object>();

	private DatasourceIdentifier datasource;

	public void setVariable(Variable variable) {
		filterValues.put(SqlFilterTypes.VARIABLE_DATA_TYPE.getSQLFilterName(), variable.getVariableDataType().toString());
		filterValues.put(SqlFilterTypes.VARIABLE_TYPE.getSQLFilterName(), variable.getVariableType().toString());
		// Only numeric data types carry a native type flag: "D" for double, "L" otherwise
		switch (variable.getVariableDataType()) {
		case NUMERIC:
		case VECTOR_NUMERIC:
			filterValues.put(SqlFilterTypes.VARIABLE_NATIVE_TYPE.getSQLFilterName(), (variable.getNativeType().equals(double.class) ? "D" : "L"));
			break;

		default:
			break;
		}
	}

	public void setVariableId(long externalId) {
		filterValues.put(SqlFilterTypes.VARIABLE_ID.getSQLFilterName(), externalId);
	}

	/**
	 * Writes the same id key as setVariableId and the same start and end keys as setTimeWindow, so
	 * whichever of these runs last decides the stored values.
	 */
	public void setDatasourceInformation(long externalId, int datasource, Timestamp start, Timestamp end) {
		filterValues.put(SqlFilterTypes.VARIABLE_ID.getSQLFilterName(), externalId);
		filterValues.put(SqlFilterTypes.START_TIME.getSQLFilterName(), start);
		filterValues.put(SqlFilterTypes.END_TIME.getSQLFilterName(), end);
	}

	public void setFundamentals(VariableSet fundamentals) {
		filterValues.put(SqlFilterTypes.FUNDAMENTAL_VARIABLES.getSQLFilterName(), fundamentals.getExternalIds());

		queryFilters.add("IS_FOR_FUND_FILT");
	}

	public void setTimeWindow(Timestamp start, Timestamp end) {
		filterValues.put(SqlFilterTypes.START_TIME.getSQLFilterName(), start);
		filterValues.put(SqlFilterTypes.END_TIME.getSQLFilterName(), end);
		if (!queryFilters.contains("IS_FOR_TIME_WINDOW")) {
		queryFilters.add("IS_FOR_TIME_WINDOW");
		}
	}
	
	public void setTimestamp(Timestamp stamp) {
		filterValues.put(SqlFilterTypes.START_TIME.getSQLFilterName(), stamp);		
		queryFilters.add("IS_FOR_REFERENCE_TIME");
	}	

	public void setDatasource(DatasourceIdentifier datasource) {
		this.datasource = datasource;
	}

	public DatasourceIdentifier getDatasource() {
		return datasource;
	}

	@Override
	public TimeseriesSpecification clone() {
		TimeseriesSpecification spec = new TimeseriesSpecification();
		spec.setFilterValues(this.filterValues);
		spec.setQueryFilters(this.queryFilters);
		return spec;
	}

	public Map<String, Object> getFilterValues() {
		// The QUERY_FILTERS entry is rebuilt on every call, so flags added after an earlier call
		// show up in the next result; callers receive the live map, not a copy.
		String[] filterFlags = new String[queryFilters.size()];
		filterFlags = queryFilters.toArray(filterFlags);
		filterValues.put(SqlFilterTypes.QUERY_FILTERS.getSQLFilterName(), filterFlags);
		return filterValues;
	}

	/**
	 * Clearing before putAll means keys absent from the source, such as an older QUERY_FILTERS
	 * array, do not survive in this instance.
	 */
	protected void setFilterValues(Map<String, Object> filters) {
		this.filterValues.clear();
		this.filterValues.putAll(filters);
	}

	protected void setQueryFilters(List<String> queryFilters) {
		this.queryFilters.clear();
		this.queryFilters.addAll(queryFilters);
	}

}
