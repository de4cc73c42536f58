/*
 * Keyed collection of data requests, where each key maps to one request built for a variable name
 * and a time window, and results are read back per key.
 */
package cern.accdm.timeseries.access.domain.deriveddata;

import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

public interface DataRequestSet extends Map<String, DataRequest>, Serializable {

	void addDataSetRequest(String key, String variableName, Timestamp startTime, Timestamp endTime);
	
	void addDataSetAndLastRequest(String key, String variableName, Timestamp startTime, Timestamp endTime);
	
	TimeseriesDataSet getTimeseriesData(String variableName);
	
}
