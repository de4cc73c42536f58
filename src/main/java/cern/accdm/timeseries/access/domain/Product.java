package cern.accdm.timeseries.access.domain;

/**
 * Stores the Product information (version)
 */

public class Product
{
	/**
	 * The version of the product.
	 */
	private static final String VERSION = "5.3.1";

	/**
	 * Gets the domain version.
	 * 
	 * @return domain version
	 */
	public static String getDomainVersion()
	{
		// The version is fixed at compile time and returned unchanged.
		return VERSION;
	}
}
