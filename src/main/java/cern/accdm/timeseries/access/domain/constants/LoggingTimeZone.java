package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Defines the time zones in which timestamps are given: UTC (GMT) or local (Europe/Paris) time.
 */
public enum LoggingTimeZone implements Serializable
{
	UTC_TIME, LOCAL_TIME;
}
