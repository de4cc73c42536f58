package cern.accdm.timeseries.access.domain.constants;

/**
 * Class with application constants
 */
public class ApplicationConfiguration
{
	/** Application Name constant */
	public static final String APPLICATION_NAME = "logging-data-extractor";
}
