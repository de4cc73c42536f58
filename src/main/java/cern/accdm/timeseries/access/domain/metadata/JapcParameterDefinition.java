/*
 * Describes a device property, giving the Variable behind each field name.
 */
package cern.accdm.timeseries.access.domain.metadata;

import java.util.Map;

public interface JapcParameterDefinition {
	public String getPropertyName();	
	public String getDeviceName();
	public Map<String,Variable> getFieldMap();
	public Variable getVariableForField(String fieldName);

}
