package cern.accdm.timeseries.access.derived.bsrts.normalizedemittance;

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
		
		// Energy is looked up in derive by each sigma timestamp.
		REQUESTS.addDataSetAndLastRequest("ENERGY", "HX:ENG", 
				startTime, endTime);
		
		// Maps e.g. "LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_H" to "LHC.BSRCTL.B1:CORR_SIGMA_H"; must stay
		// identical to the mapping in getDrivingVariable.
		String variableRequestedAux = variableName.replace("BEAM_NORM_EMIT", "CORR_SIGMA");
		String variableRequestedAux1 = variableRequestedAux.replace("BSRTS.5R4.B1", "BSRCTL.B1");
		String variableRequested = variableRequestedAux1.replace("BSRTS.5L4.B2", "BSRCTL.B2");
		
		REQUESTS.addDataSetRequest("SIGMA", variableRequested,startTime, endTime);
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
		if (this.variableName.equals("LHC.BSRTS.5L4.B2:BEAM_NORM_EMIT_H")){
			beta = 126.0;
		} else if (this.variableName.equals("LHC.BSRTS.5L4.B2:BEAM_NORM_EMIT_V")){
			beta = 340.0;
		} else if (this.variableName.equals("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_H")){
			beta = 177.0;
		} else if (this.variableName.equals("LHC.BSRTS.5R4.B1:BEAM_NORM_EMIT_V")){
			beta = 200.0;
		} else {
			beta = -1.0;
		}
		
		//Emmitance 
		double emit = 0.;
		
		// A null or empty sigma set yields an empty result.
		if (sigmaDS != null && sigmaDS.size() > 0) {
			//Generate normalized emittance data
			for (TimeseriesData sigma : sigmaDS) {
				
				//Have energy associated to timestamp of the sigma 
				TimeseriesData energyData = energyDS.getTimeseriesDataOrLast(sigma.getStamp());
			
				//Calculate Normalized Emittance
				try {
					// sigma^2 / beta * energy * 0.12 / 0.938, e.g. sigma 1.0, beta 200, energy 450
					// gives 0.27 / 0.938, about 0.288.
					emit = ((sigma.getDoubleValue() * sigma.getDoubleValue())/beta 
						* energyData.getDoubleValue() * 0.12)/0.938;
					
				} catch (NoSuchMethodException e) {
					// On this exception emit keeps the previous sample's value, or 0 for the
					// first, and is still added.
					e.printStackTrace();
				}
	
				//Construct TimeseriesData
				TimeseriesData emmitanceData = new NumericDoubleData(sigma.getStamp(), emit);
				
				//Add to Time Ordered List
				emmitanceDS.add(emmitanceData);
			}
		}
		return emmitanceDS;	
	}	
	public String getDrivingVariable(Variable variable){
		// Must give the same name that initialize requests as "SIGMA".
		String variableRequestedAux = variable.getVariableName().replace("BEAM_NORM_EMIT", "CORR_SIGMA");
		String variableRequestedAux1 = variableRequestedAux.replace("BSRTS.5R4.B1", "BSRCTL.B1");
		String variableRequested = variableRequestedAux1.replace("BSRTS.5L4.B2", "BSRCTL.B2");
		return variableRequested;
    }
}
