/*
 * Read-only description of a retrieved time series data set: the variable, its type and unit, the
 * requested start and end times, and flags for aligned timestamps, timescaling, correction,
 * filtering and derivations. Because it extends Serializable, any implementation's fields must be
 * serializable too.
 */
package cern.accdm.timeseries.access.domain.metadata;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.deriveddata.ApplicableDerivation;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public interface TimeseriesDataSetMetaData extends Serializable {
	public boolean areTimestampsAligned() ;
	public String getDrivingVariableName() ;
	public boolean isTimescaledApplied() ;
	public TimescalingProperties getTimescaleProperties();
	public boolean isCorrected() ;
	/**
	 * Keys are strings held in sorted order by the TreeMap, each mapped to a list of applied
	 * derivations.
	 */
	public TreeMap<String,List<ApplicableDerivation>> getDerivationsAppliedForVariable();
	public boolean isFundamentalFiltered() ;
	public Set<String> getFundamentalNames() ;
	public Variable getVariable() ;
	public String getVariableName() ;
	public VariableDataType getDataType();
	public String getUnit() ;
	public FilterValue getFilterValue();
	public Object[] getFilterValues();
	public boolean isDataDistribution();
	public Timestamp getStartTimeRequest();
	public Timestamp getEndTimeRequest();
}
