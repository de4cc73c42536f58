package cern.accdm.timeseries.access.derived.lhc.cryo;

/**
 * Provides properties according to a given temperature and pressure
 *
 */
public interface LookupFunctionProvider {
	
	
	/**
	 * Every lookup takes the temperature T first and the pressure P second.
	 */
	public double getH1(double T, double P);
	
	public double getH3(double T, double P);

	public double getRho(double T, double P);
	
	public double getNu(double T, double P);
}
