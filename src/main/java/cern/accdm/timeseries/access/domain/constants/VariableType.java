package cern.accdm.timeseries.access.domain.constants;

/**
 * <p>
 * Variable type constants.
 * </p>
 */
public enum VariableType
{
    /**
     * Defines online variable type.
     */
    ONLINE, 

    /**
     * Defines online versioned variable type.
     */
    ONLINE_VERSIONED, 

    /**
     * Defines offline variable type.
     */
    OFFLINE
}
