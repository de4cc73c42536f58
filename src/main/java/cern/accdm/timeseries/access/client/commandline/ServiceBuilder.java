/*
 * Builds the four client services from configuration properties. Each factory obtains a
 * ConfigProperties from ConfigFileUtils, either for a given configuration file or with no file
 * named, and passes its application and client names to the service constructor. Every service
 * type has such a pair of methods, differing only in where the configuration comes from, and each
 * call returns a new service instance.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.client.config.ConfigFileUtils;
import cern.accdm.timeseries.access.client.config.ConfigProperties;
import cern.accdm.timeseries.access.client.service.LHCFillDataService;
import cern.accdm.timeseries.access.client.service.MetaDataService;
import cern.accdm.timeseries.access.client.service.QuerySnapshotDataService;
import cern.accdm.timeseries.access.client.service.TimeseriesDataService;

public class ServiceBuilder {
	
	public static MetaDataService createMetaService(String configurationFile) {
		ConfigProperties config = ConfigFileUtils.getConfigurations(configurationFile);
		return new MetaDataService(config.getApplicationName(), config.getClientName());
	}
	
	/**
	 * The no-argument variant asks ConfigFileUtils for its configuration without naming a file.
	 */
	public static MetaDataService createMetaService() {
		ConfigProperties config = ConfigFileUtils.getConfigurations();
		return new MetaDataService(config.getApplicationName(), config.getClientName());
	}

	public static QuerySnapshotDataService createQuerySnapshotService(String configurationFile) {
		ConfigProperties config = ConfigFileUtils.getConfigurations(configurationFile);
		return new QuerySnapshotDataService(config.getApplicationName(), config.getClientName());
	}
	
	public static QuerySnapshotDataService createQuerySnapshotService() {
		ConfigProperties config = ConfigFileUtils.getConfigurations();
		return new QuerySnapshotDataService(config.getApplicationName(), config.getClientName());
	}

	public static LHCFillDataService createLHCFillService(String configurationFile) {
		ConfigProperties config = ConfigFileUtils.getConfigurations(configurationFile);
		return new LHCFillDataService(config.getApplicationName(), config.getClientName());
	}
	
	public static LHCFillDataService createLHCFillService() {
		ConfigProperties config = ConfigFileUtils.getConfigurations();
		return new LHCFillDataService(config.getApplicationName(), config.getClientName());
	}

	public static TimeseriesDataService createTimeseriesService(String configurationFile) {
		ConfigProperties config = ConfigFileUtils.getConfigurations(configurationFile);
		// Unlike the other services, the timeseries service also takes the datasource preferences
		// and the correction selection and time, passed in this constructor's parameter order.
		return new TimeseriesDataService(config.getDatasourcePreferences(), config.getApplicationName(), config.getClientName(), config.getCorrectionSelection(), config.getCorrectionTime());
	}
	
	public static TimeseriesDataService createTimeseriesService() {
		ConfigProperties config = ConfigFileUtils.getConfigurations();
		// Same five values as the file-based variant, so both factories must be changed together
		// if the constructor changes.
		return new TimeseriesDataService(config.getDatasourcePreferences(), config.getApplicationName(), config.getClientName(), config.getCorrectionSelection(), config.getCorrectionTime());
	}
}
