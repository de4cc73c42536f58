/*
 * Keeps a fixed client version string and prints it when run on its own.
 */
package cern.accdm.timeseries.access.client.commandline;

/**
 * Holds the client version
 */
class Product {

	private static final String VERSION = "5.6.2";

	public static String getClientVersion() {
		return VERSION;
	}
	
	public static void main(String[] args) {
		System.out.println(VERSION);
	}

}
