/*
 * Contract for computed data: initialize with a variable and two timestamps, then call derive to
 * produce the data set, which may throw when data access fails or when new data is requested.
 */
package cern.accdm.timeseries.access.domain.deriveddata;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.exceptions.NewDataRequestedException;

import java.io.Serializable;
import java.sql.Timestamp;

public interface DerivedData extends Serializable {

	void initialize(Variable variable, Timestamp timestamp1, Timestamp timestamp2);

	TimeseriesDataSet derive(int numberOfCycles) throws DataAccessException, NewDataRequestedException;
	
	String getDrivingVariable(Variable variable);

}
