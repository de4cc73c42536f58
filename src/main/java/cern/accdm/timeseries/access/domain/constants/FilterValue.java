package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Defines the comparison operations used to filter timeseries data by value.
 */
public enum FilterValue implements Serializable
{
	EQUALS, GREATER, LESS, GREATER_OR_EQUALS, LESS_OR_EQUALS, BETWEEN, IN, NOT_IN;
}
