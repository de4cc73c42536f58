package cern.accdm.timeseries.access.derived.bctfr.bunchintensity;

import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSet;
import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSetFactory;
import cern.accdm.timeseries.access.domain.deriveddata.DerivedData;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSetFactory;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericDoubleData;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.exceptions.NewDataRequestedException;

import java.sql.Timestamp;

/**
 * Derived algorithm to process BUNCH_INTENSITY.
 * This version clears a slot following one above 10^10 only if the slot
 * itself is below 10^10, and clears all values below 5*10^8.
 * The TimeSeries Software manages the deployment. The class must reside in a 
 * particular package and must implement the DerivedData interface.
 * When a Variable with the same "Variable Name" - "Associated Data Method" 
 * has been uploaded into the system and derived data has been requested, the
 * system will search for an implementation from the version provided by the
 * Variable. If it is found it will be executed.
 */
public class V2 
	implements DerivedData {
	private static final long serialVersionUID = 6755982621001866529L;
	/**
	 * Static, so every instance shares it; initialize registers the "BUNCH_INTENSITY" request and
	 * derive reads it back by the same key.
	 */
	private static final DataRequestSet REQUESTS = 
		DataRequestSetFactory.getInstance(V2.class);
	private String variableName = "";
	
	public void initialize(Variable variable, Timestamp startTime, 
			Timestamp endTime) {
		
		this.variableName = variable.getVariableName();
		
		// The raw data is fetched under the derived variable's own name.
		REQUESTS.addDataSetRequest("BUNCH_INTENSITY", variable.getVariableName(), 
				startTime, endTime);
	}
	
	public TimeseriesDataSet derive(int iteration) 
		throws DataAccessException, NewDataRequestedException {
		//Object for result of derived data
		TimeseriesDataSet correctedBunchIntensityDS = 
			TimeseriesDataSetFactory.newTimeseriesDataSet(this.variableName);
		
		//Getting raw data
		TimeseriesDataSet rawBunchIntensityDS = 
			REQUESTS.getTimeseriesData("BUNCH_INTENSITY");
		//Generate corrected data
		for (TimeseriesData rawBIData : rawBunchIntensityDS) {
			// Every raw record must be a vector; any other type throws ClassCastException here.
			VectorNumericData rawBIVNData = (VectorNumericData) rawBIData;
			double intOffset0 = 0.;
			double intOffset1 = 0.;
			// The algorithm works on exactly 3564 slots: fewer raw values throw in the subtraction
			// loops, more throw in the final copy.
			double[] corData = new double[3564];
			double[] rawValues = rawBIVNData.getDoubleValues();
			double[] correctedValues = new double[rawValues.length];
			// Even-slot offset is the mean of the 50 even slots 3450 to 3548, e.g. 50 values of
			// 2E8 give 2E8.
			for (int i = 3450; i < 3550 ; i += 2) {
				intOffset0 += rawValues[i];
			} 
			intOffset0 /= 50;
			
			// Odd slots get their own offset from the 50 odd slots 3451 to 3549.
			for (int i = 3451; i < 3551 ; i += 2) {
				intOffset1 += rawValues[i];
			} 
			intOffset1 /= 50;
			
			//FIRST: compute the actual beam intensity 
			//Subtract the intensity offset of the even and odd slots
			for (int i = 0; i < 3564 ; i += 2) {
				corData[i] = rawValues[i] - intOffset0;
			}

			for (int i = 1; i < 3564 ; i += 2) {
				corData[i] = rawValues[i] - intOffset1;
			}
			
			//SECOND: clear a low slot that follows a high one
			for (int i = 0; i < 3563 ; i++) {
				// Unlike summing, nothing is added: 1.2E10 then 3E9 becomes 1.2E10 then 0, while
				// 1.2E10 then 1.1E10 keeps both.
				if (corData[i] > 1E10 && corData[i + 1] < 1E10) {
					corData[i + 1] = 0;
				}
	        }
		    
			//Clear all the data without pulses
			for (int i = 0; i < 3564 ; i++) {
		        // Covers all 3564 slots, including the last, and also zeroes negatives left by the
		        // offset subtraction.
		        if (corData[i] < 5E08) {
		        	corData[i] = 0;
		        }
			}
			for (int i = 0; i < rawValues.length; i++) {
				correctedValues[i] = corData[i];
			}
			//Add the corrected data to the dataset of corrected data
			correctedBunchIntensityDS.add(new VectorNumericDoubleData(
					rawBIData.getStamp(), correctedValues));
		}
		//The order in the dataset_out should be equal to dataset_in
		return correctedBunchIntensityDS;
		
	}	
	public String getDrivingVariable(Variable variable){
       // Always null for this derivation.
       return null;
    }
}
