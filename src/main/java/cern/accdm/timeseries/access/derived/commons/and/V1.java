package cern.accdm.timeseries.access.derived.commons.and;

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
import cern.accdm.timeseries.access.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Derives a binary state that is 1 only while every input variable is 1, and 0 while any input is
 * 0. The inputs are chosen by the derived variable's name in getVariableNames.
 */
public class V1 implements DerivedData{

	private static final long serialVersionUID=3636434204236323500L;
	/**
	 * The field is static, so every instance of this class uses this one request set. Data
	 * registered in initialize is read back by name in derive.
	 */
	private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);
	private Timestamp start;
	private Timestamp end;
	private String variableName;
	private List<String> variableNames=null;

	@Override
	public void initialize(Variable variable, Timestamp startTime, Timestamp endTime) {
		end=endTime;
		start=startTime;
		variableName = variable.getVariableName();
		variableNames=getVariableNames(variableName);
		for(String var:variableNames) {
			// Each input name serves as both the request key and the variable to fetch, so derive
			// can look it up by that same name.
			REQUESTS.addDataSetAndLastRequest(var,var, startTime, endTime);
		}
	}

	@Override
	public TimeseriesDataSet derive(int initialNumberOfRetries) throws DataAccessException,
			NewDataRequestedException {
		TimeseriesDataSet result = TimeseriesDataSetFactory.newTimeseriesDataSet(this.variableName);
		//Set containing the set of distinct stamps where a change of the derived data will occur between the requested period.
		Set<Timestamp> distinctStamps=new TreeSet<Timestamp>();
		// add also the start of the requested period to the set as a "start" boundary
		distinctStamps.add(start);
		List<TimeseriesDataSet> dataSetList = new ArrayList<TimeseriesDataSet>();

		for(String variable:variableNames) {
			// retrieve the data for binary variables
			TimeseriesDataSet ds=REQUESTS.getTimeseriesData(variable);
			dataSetList.add(ds);
			// If an input has no data, its state at start is unknown, so the whole derivation
			// fails instead of guessing.
			if(ds!=null&&ds.size()>0){
				for(TimeseriesData d:ds){
					// Stamps at or before start are skipped because start is already in the set.
					// The TreeSet keeps all stamps sorted and without duplicates.
					if(d.getStamp().after(start)){
						distinctStamps.add(d.getStamp());
					}
				}
			}else{
				throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "Not possible to determine the state of "+variable+" at "+DateUtils.formatAsUTCTime(start)+" UTC");
			}
		}
		// add also the end of the requested period to the set as an "end" boundary
		distinctStamps.add(this.end);

		//value of the derived state at the previous time stamp
		double lastValue = Double.NaN;
		double newValue;
		//loop to calculate the AND function
		for(Timestamp stamp:distinctStamps){
			// calculate the derived state for the changing timestamp
			newValue=Double.NaN;
			for(TimeseriesDataSet dataSet:dataSetList) {
				NumericDoubleData doubleData = (NumericDoubleData) dataSet.getTimeseriesDataOrLast(stamp);
				// The first 0 decides the result, so the remaining inputs are not read at this
				// stamp.
				if(doubleData.getDoubleValue()==0){
					// the input variable is false => the derived state is false
					newValue=0d;
					break;
				}else if(doubleData.getDoubleValue()==1){
					// the input variable is true, continue the analysis!...
				}else  {
					// in general this situation is not possible. Input variables are binary (true/false)
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "Expecting binary data. But "+doubleData.getDoubleValue()+" was found at "+DateUtils.formatAsUTCTime(stamp)+" UTC for "+dataSet.getVariableName());
				}
			}
			// This is also reached when variableNames is empty (an unknown derived name). In that
			// case the result is a single 1 at start.
			if(Double.isNaN(newValue))
				// all input variables are true => the derived state is true
				newValue=1d;
			// Only changes are stored. The first stamp (start) is always added, and later stamps
			// only when the state flips. E.g. inputs 1,1 at start and 1,0 from t1 give (start,1)
			// and (t1,0).
			if(Double.isNaN(lastValue)||lastValue!=newValue){
				//change of the derived status. We add the new state to the variable dataSet
				result.add(new NumericDoubleData(stamp, newValue));
				lastValue=newValue;
			}
		}
		return result;
	}

	@Override
	public String getDrivingVariable(Variable variable) {
		return null;
	}

	
	
	/**
	 * Any other name gives an empty list. The order of the names sets the order in which derive
	 * reads the inputs.
	 */
	public List<String> getVariableNames( String varName){
		List<String> requestedVarNames=new ArrayList<String>();
		if(varName.equals("GLOBAL_CRYOMAINTAIN.POSST")) {
			requestedVarNames.add("SEC12_SE12_CRYOMAINTAIN.POSST");
			requestedVarNames.add("SEC23_SE23_CRYOMAINTAIN.POSST");
			requestedVarNames.add("SEC34_SE34_CRYOMAINTAIN.POSST");
			requestedVarNames.add("SEC45_SE45_CRYOMAINTAIN.POSST");
			requestedVarNames.add("SEC56_SE56_CRYOMAINTAIN.POSST");
			requestedVarNames.add("SEC67_SE67_CRYOMAINTAIN.POSST");
			requestedVarNames.add("SEC78_SE78_CRYOMAINTAIN.POSST");
			requestedVarNames.add("SEC81_SE81_CRYOMAINTAIN.POSST");
		}else if (varName.equals("GLOBAL_CRYOSTART.POSST")) {
			requestedVarNames.add("SEC12_SE12_CRYOSTART.POSST");
			requestedVarNames.add("SEC23_SE23_CRYOSTART.POSST");
			requestedVarNames.add("SEC34_SE34_CRYOSTART.POSST");
			requestedVarNames.add("SEC45_SE45_CRYOSTART.POSST");
			requestedVarNames.add("SEC56_SE56_CRYOSTART.POSST");
			requestedVarNames.add("SEC67_SE67_CRYOSTART.POSST");
			requestedVarNames.add("SEC78_SE78_CRYOSTART.POSST");
			requestedVarNames.add("SEC81_SE81_CRYOSTART.POSST");
		}else if (varName.equals("LHC:BEAM_PRESENCE_B1_AND_B2")) {
			requestedVarNames.add("HX:SMP1_PRESENT");
			requestedVarNames.add("HX:SMP2_PRESENT");
		}
		return requestedVarNames;
	}

}
