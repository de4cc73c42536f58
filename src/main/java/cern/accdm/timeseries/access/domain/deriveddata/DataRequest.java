/*
 * Describes one data fetch as a method name with its parameter types and arguments, together with
 * the variable it concerns and the data set once it has been filled.
 */
package cern.accdm.timeseries.access.domain.deriveddata;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;

public interface DataRequest extends Serializable {

	String getMethodName();

	Class<?>[] getParameters();

	Object[] getArguments();

	String getVariableName();

    Variable getVariable();
	
	TimeseriesDataSet getDataSet();

	boolean isSet();

}
