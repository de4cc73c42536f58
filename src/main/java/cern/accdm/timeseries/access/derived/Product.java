package cern.accdm.timeseries.access.derived;

/**
 * Class that keeps the current version of Derivations.
 */
public class Product {
    /**
     * Returned unchanged by getDerivationsVersion; nothing here reassigns it.
     */
    private static String version = "1.2.3";
    
    /**
     * Returns the current version of Derivations.
     * @return versioning information
     */
    public static String getDerivationsVersion() {
       return version;
    }
}
