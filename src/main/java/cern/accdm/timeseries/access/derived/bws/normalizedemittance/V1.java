package cern.accdm.timeseries.access.derived.bws.normalizedemittance;

import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSet;
import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSetFactory;
import cern.accdm.timeseries.access.domain.deriveddata.DerivedData;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSetFactory;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericDoubleData;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.exceptions.NewDataRequestedException;

import java.sql.Timestamp;

/**
 * Derived algorithm to process Normalized Beam Emittance.
 * The TimeSeries Software manages the deployment. The class must reside in a 
 * particular package and must implement the DerivedData interface.
 * When a Variable with the same "Variable Name" - "Associated Data Method" 
 * has been uploaded into the system and derived data has been requested, the
 * system will search for an implementation from the version provided by the
 * Variable. If it is found it will be executed.
 */
public class V1 
	implements DerivedData {
	private static final long serialVersionUID = 2859158787660827314L;
	/**
	 * Static, so every instance shares it; the "ENERGY" and "SIGMA" keys must match those read in
	 * derive.
	 */
	private static final DataRequestSet REQUESTS = 
		DataRequestSetFactory.getInstance(V1.class);
	private String variableName = "";
	
	public void initialize(Variable variable, Timestamp startTime, 
			Timestamp endTime) {
		
		this.variableName = variable.getVariableName();
		
		REQUESTS.addDataSetAndLastRequest("ENERGY", "HX:ENG", 
				startTime, endTime);
		
		// Every occurrence of "NORM_EMIT" becomes "SIGMA"; must match getDrivingVariable.
		String variableRequested = variableName.replace("NORM_EMIT", "SIGMA");
		REQUESTS.addDataSetRequest("SIGMA", variableRequested, 
				startTime, endTime);
	}
	
	public TimeseriesDataSet derive(int iteration) 
		throws DataAccessException, NewDataRequestedException {
		
		double beta;
		
		//Object for result of derived data
		TimeseriesDataSet emmitanceDS = 
			TimeseriesDataSetFactory.newTimeseriesDataSet(this.variableName);
		
		//Get data needed
		TimeseriesDataSet energyDS = REQUESTS.getTimeseriesData("ENERGY");
		TimeseriesDataSet sigmaDS = REQUESTS.getTimeseriesData("SIGMA");
		
		//Select the appropiated beta
		if (variableName.contains("LHC.BWS.5R4.B1H")){
			beta = 166.0;
		} else if (variableName.contains("LHC.BWS.5R4.B1V")){
			beta = 288.0;
		} else if (variableName.contains("LHC.BWS.5L4.B2H")){
			beta = 123.0;
		} else if (variableName.contains("LHC.BWS.5L4.B2V")){
			beta = 404.0;
		} else {
			beta = -1.0;
		}
		
		//Emmitance 
		double emit = 0.;
		
		//Generate normalized emittance data
		for (TimeseriesData sigma : sigmaDS) {
			
			//Have energy associated to timestamp of the sigma 
			TimeseriesData energyData = energyDS.getTimeseriesDataOrLast(sigma.getStamp());
		
			//Calculate Normalized Emittance
			try {
				// sigma^2 / beta * energy * 0.12 / 0.938, e.g. sigma 1.2, beta 166, energy 450
				// gives about 0.499.
				emit = ((sigma.getDoubleValue() * sigma.getDoubleValue())/beta 
					* energyData.getDoubleValue() * 0.12)/0.938;
				
			} catch (NoSuchMethodException e) {
				// On this exception emit keeps the previous sample's value, or 0 for the first,
				// and is still added.
				e.printStackTrace();
			}

			//Construct TimeseriesData
			TimeseriesData emmitanceData = new NumericDoubleData(sigma.getStamp(), emit);
			
			//Add to Time Ordered List
			emmitanceDS.add(emmitanceData);
		}
		return emmitanceDS;	
	}	
	public String getDrivingVariable(Variable variable){
		// Must give the same name that initialize requests as "SIGMA".
		return variable.getVariableName().replace("NORM_EMIT", "SIGMA");
    }
}
