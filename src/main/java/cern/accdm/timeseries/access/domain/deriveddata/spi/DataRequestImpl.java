/*
 * Mutable holder for one pending data fetch: the constructor fixes the method name, parameter
 * types and argument array, setVariable later fills the first argument, and setDataSet stores the
 * result, after which isSet reports true.
 */
package cern.accdm.timeseries.access.domain.deriveddata.spi;

import cern.accdm.timeseries.access.domain.deriveddata.DataRequest;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;

public class DataRequestImpl implements DataRequest, Serializable {

	private static final long serialVersionUID = -1872898361427327050L;
	private String variableName = null;
	private String methodName = null;
	private Class<?>[] parameterTypes = null;
	private Object[] arguments = null;
	private TimeseriesDataSet dataSet = null;
    private Variable variable = null;

	public DataRequestImpl(String variableName, String methodName, Class<?>[] parameterTypes, Object[] arguments) {
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.arguments = arguments;
		this.variableName = variableName;
	}

	public String getMethodName() {
		return methodName;
	}

	public Class<?>[] getParameters() {
		return parameterTypes;
	}

	public Object[] getArguments() {
		return arguments;
	}
	
	/**
	 * The argument array must have at least one slot; slot 0 is overwritten in place, so
	 * getArguments afterwards returns the variable as its first element.
	 */
	public void setVariable(Variable variable) {
	    arguments[0] = variable;
        this.variable = variable;
    }

	public String getVariableName() {
		return variableName;
	}

	public void setDataSet(TimeseriesDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public TimeseriesDataSet getDataSet() {
		return dataSet;
	}

    public Variable getVariable() {
        return variable;
    }

    /**
     * Only the data set counts here; a variable set alone leaves this false.
     */
    public boolean isSet() {
		return dataSet != null;
	}

}
