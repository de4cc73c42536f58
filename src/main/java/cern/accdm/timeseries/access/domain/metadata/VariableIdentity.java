/*
 * Groups a data source identifier, an external id and a service name.
 */
package cern.accdm.timeseries.access.domain.metadata;

import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;

public interface VariableIdentity {
	public DatasourceIdentifier getDatasourceIdentifier();
	public Long getExternalId();
	public String getServiceName();
}
