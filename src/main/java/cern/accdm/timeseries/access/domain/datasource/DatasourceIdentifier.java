package cern.accdm.timeseries.access.domain.datasource;

import java.io.Serializable;

/**
 * Identifies the database a variable is read from: the Logging DB (LHCLOG) or the Measurement DB (MEASDB), in
 * the given environment.
 */
public enum DatasourceIdentifier implements Serializable
{
	LHCLOG_PRO, LHCLOG_TEST, LHCLOG_DEV, MEASDB_PRO, MEASDB_DEV;
}
