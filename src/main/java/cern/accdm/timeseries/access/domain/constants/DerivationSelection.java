package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Defines an enum for the selection of derived/raw variables
 */
public enum DerivationSelection implements Serializable
{
	/** Derived/Raw based on the most valid configuration now */
	BEST_NOW, 
	/** Derived/Raw as available at the time of the data */
	AVAILABLE_AT_TIME_OF_DATA, 
	/** Derived/Raw based on the most valid configuration at a specified time: Time should be also provided */
	BEST_AT_SPECIFIED_TIME,
	/** Raw available */
	RAW
}
