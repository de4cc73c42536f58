/*
 * Collects one data set per variable in a map sorted by variable name and keeps a grid view beside
 * it: a sorted list of every distinct stamp across the sets, the overall earliest and latest
 * stamp, and a list of variable names in the order sets were added. Sets are registered with
 * addTimeseriesDataSet, which updates that shared state; if sets change afterwards,
 * updateTimestamps rebuilds the stamps and bounds. Lookups by name and stamp delegate to the
 * per-variable sets, and alignment re-stamps one variable's values onto another's stamps with
 * fill-forward.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSetMatrix;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class TimeseriesDataSetMatrixImpl extends TreeMap<String,TimeseriesDataSet> implements TimeseriesDataSetMatrix{

	private static final long serialVersionUID = 4677025580835750896L;
	/**
	 * Sorted ascending with no duplicates; it serves as the row index for absolute lookups.
	 */
	private ArrayList<Timestamp> distinctTimestamps = null;
	private Timestamp minTimestamp = null;
	private Timestamp maxTimestamp = null;
	/**
	 * Column index for absolute and relative lookups, in add order, unlike the map's keys, which
	 * iterate alphabetically.
	 */
	private ArrayList<String> variableNames = null;	
		
	public TimeseriesDataSetMatrixImpl(){
		distinctTimestamps = new ArrayList<Timestamp>();
		variableNames = new ArrayList<String>();
	}
	
	/**
	 * The name check comes after the stamps and bounds are recorded, so a set rejected for a null
	 * name still leaves its stamps in the distinct list and may have moved the bounds. A second
	 * set under a name already present replaces the map entry but appends the name again, so that
	 * variable then occupies two columns.
	 */
	@Override
	public void addTimeseriesDataSet(TimeseriesDataSet dataSet) throws DataAccessException{
						
		//add all the timestamps
		for(TimeseriesData data: dataSet){
			// contains scans the whole list, so each stamp costs a pass over all stamps collected
			// so far.
			if(!distinctTimestamps.contains(data.getStamp()))
				distinctTimestamps.add(data.getStamp());
		} 				
		//reorder the timestamps
		Collections.sort(distinctTimestamps);
		
		//update min and max timestamp
		if(dataSet.size()>0){
			// A set's first and last elements are taken as its bounds, which relies on each set
			// being sorted by stamp.
			if(minTimestamp == null)
				minTimestamp  = dataSet.getMinStamp();
			else if(dataSet.getMinStamp().before(minTimestamp))
				minTimestamp = dataSet.getMinStamp();
		
			if(maxTimestamp == null)
				maxTimestamp  = dataSet.getMaxStamp();
			else if(dataSet.getMaxStamp().after(maxTimestamp))
				maxTimestamp = dataSet.getMaxStamp();	
		}
		
		//the variable name is required as key
		if(dataSet.getVariableName()==null)
			throw new DataAccessException(
					DataAccessException.ILLEGAL_ARGUMENT
					, "Variable name is not defined for " +
					  "meta data of the timeseries data set");
		
		//create the variable names array
		variableNames.add(dataSet.getVariableName());
		
		//add the dataset using the variable name as key for the tree map
		put(
			dataSet.getVariableName()
			, dataSet); 
		
	}
	
	@Override
	public List<Timestamp> getDistinctTimestamps(){
		// The live internal list is returned; changes made through it alter the matrix's rows.
		return distinctTimestamps;
	}
	
	@Override
	public Timestamp getMaxTimestamp(){
		return maxTimestamp;
	}
	
	@Override
	public Timestamp getMinTimestamp(){
		return minTimestamp;
	}
	
	/**
	 * Gets a dataset corresponding to the variable name
	 * @param variableName   the name of the variable
	 * @return the dataset corresponding to the name or null if not found
	 */
	@Override
	public TimeseriesDataSet getTimeSeriesDataSet(String variableName){
		return get(variableName);		
	}
	
	@Override
	public TimeseriesData getTimeseriesData(String variableName, Timestamp timestamp){
		// The variable must be present; the map gives null for an unknown name, and the call on it
		// then fails.
		return getTimeSeriesDataSet(variableName)
				.getTimeseriesData(timestamp);		
	}
	
	@Override
	public TimeseriesDataSet getTimeseriesDataAligned(
			String variableNameToBeAligned
			, String variableNameToAlignedWith){
		
		TimeseriesDataSet dataSetTimestamps = getTimeSeriesDataSet(variableNameToAlignedWith);
		TimeseriesDataSet dataSetValues = getTimeSeriesDataSet(variableNameToBeAligned);
		// Only the variable name is set on the result; the metadata of the values set is not
		// copied.
		TimeseriesDataSetImpl dataSetResult = new TimeseriesDataSetImpl();
		dataSetResult.setVariableName(variableNameToBeAligned);

		// Each reference stamp gets the latest value at or before it, re-stamped. For example,
		// reference stamps 10 and 20 with values at 5 and 15 give 5's value at 10 and 15's at 20.
		// A reference stamp before the first value has no data and is skipped.
		for(TimeseriesData dataTs:dataSetTimestamps){		
			
			TimeseriesData data = dataSetValues
					.getTimeseriesDataOrLast(dataTs.getStamp());
			if (data == null)
				continue;
			
			TimeseriesData newData = null;
			
			// Dispatch uses the sample's reported data type, then the concrete class for the
			// numeric cases, and builds a new sample of the same kind carrying the reference
			// stamp. A numeric or vector sample of any other class throws ArrayStoreException; any
			// type outside the five cases throws IllegalStateException.
			switch (data.getVariableDataType()) {
				case NUMERIC:
					if(data instanceof NumericDoubleData)
						newData = new NumericDoubleData(
								dataTs.getStamp()
								, ((NumericDoubleData)data).getDoubleValue()); 
						else if (data instanceof NumericLongData)
							newData = new NumericLongData(
									dataTs.getStamp()
									, ((NumericLongData)data).getLongValue()); 
						else
							throw new ArrayStoreException("The vector of type" 
									+ data.getClass() + " is not being handled correctly, please contact BE/CO/DM");
						break;
				case VECTOR_NUMERIC: 
					if(data instanceof VectorNumericDoubleData)
						newData = new VectorNumericDoubleData(
								dataTs.getStamp()
								, ((VectorNumericDoubleData)data).getDoubleValues()); 
						else if (data instanceof VectorNumericLongData)
							newData = new VectorNumericLongData(
									dataTs.getStamp()
									, ((VectorNumericLongData)data).getLongValues()); 
						else
							throw new ArrayStoreException("The vector of type" 
									+ data.getClass() + " is not being handled correctly, please contact BE/CO/DM");
						break;					
				case TEXT:
					newData = new StringData(
							dataTs.getStamp()
							, ((StringData)data).getVarcharValue());
					break;	
				case NUMERIC_STATUS:
					newData = new NumericStatusData(
							dataTs.getStamp()
							, ((NumericStatusData)data).getDoubleValue()
							, ((NumericStatusData)data).getNumericStatus());
					break;
				case FUNDAMENTAL:
					newData = new FundamentalData(
							dataTs.getStamp()
							, ((FundamentalData)data).getDestination());
					break;
				default:
					throw new IllegalStateException(
							"Variable Data Type " + data.getVariableDataType()
							+ " is not handled");
			}					
			dataSetResult.add(newData);
		}
		return dataSetResult;		
	}
	
	@Override
	public TimeseriesData getTimeseriesDataOrLast(String variableName, Timestamp timestamp){
		return getTimeSeriesDataSet(variableName)
				.getTimeseriesDataOrLast(timestamp);		
	}
	
	@Override
	public List<TimeseriesData> getTimeseriesDataOrLastOrderedByVariableName(Timestamp timestamp){
		List<TimeseriesData> values = new ArrayList<TimeseriesData>();
		
		// The TreeMap's keySet iterates names in ascending String order, so list position i
		// belongs to the i-th name alphabetically; a variable with no value at or before the stamp
		// contributes null, keeping positions aligned.
		for(String variableName: this.keySet()){
			values.add(getTimeseriesDataOrLast(variableName, timestamp));
		}
		
		return values;
	}
	
	@Override
	public List<TimeseriesData> getTimeseriesDataOrderedByVariableName(Timestamp timestamp){
		List<TimeseriesData> values = new ArrayList<TimeseriesData>();
		
		for(String variableName: this.keySet()){
			// Same ordering as the fill-forward variant, but only exact stamp matches are
			// returned, with null elsewhere.
			values.add(getTimeseriesData(variableName, timestamp));
		}
		
		return values;
	}

	@Override
	public int getVariablesCount() {
		return this.keySet().size();
	}

	@Override
	public String[] getVariablesName() {
		return this.keySet().toArray(new String[this.keySet().size()]);
	}

	@Override
	public Iterator<TimeseriesDataSet> iterator() {
		return this.values().iterator();
	}

	@Override
	public TimeseriesData getTimeSeriesDataAbsolute(int col, int row) {
		// Row selects a stamp from the sorted distinct list and column selects a name in add
		// order; with stamps 10 and 20 across the matrix, row 1 is 20, and a variable with no
		// sample at exactly 20 yields null. An out-of-range row or column throws from
		// ArrayList.get.
		Timestamp stamp = distinctTimestamps.get(row);
		return this.get(variableNames.get(col)).getTimeseriesData(stamp);
	}

	@Override
	public TimeseriesData getTimeSeriesDataRelative(int col, int row) {
		// Here row indexes the variable's own sample list rather than the shared stamps, so row 0
		// is that variable's first sample whatever its stamp, and a row past its end gives null.
		return this.get(variableNames.get(col)).getTimeSeriesData(row);
	}
	
	@Override
	public Variable getVariable(String variableName) {		
		return getTimeSeriesDataSet(variableName).getVariable();
	}
	
	@Override
	public boolean containsVariableName(String variableName){
		return this.containsKey(variableName);
	}
	
	@Override
	public void updateTimestamps() {
		
		// Rebuilds from the current sets and sorts the stamps, as addTimeseriesDataSet does.
		// VariableNames is left as it was.
		distinctTimestamps = new ArrayList<Timestamp>();
		minTimestamp = null;
		maxTimestamp = null;
		
		for(TimeseriesDataSet dataSet : this.values()){
			for(TimeseriesData data: dataSet){
				if(!distinctTimestamps.contains(data.getStamp()))
					distinctTimestamps.add(data.getStamp());
				
				// The bounds use each set's first and last element, the same as when sets are
				// added.
				if(dataSet.size()>0) {
					if(minTimestamp == null)
						minTimestamp  = dataSet.getMinStamp();
					else if(dataSet.getMinStamp().before(minTimestamp))
						minTimestamp = dataSet.getMinStamp();

					if(maxTimestamp == null)
						maxTimestamp  = dataSet.getMaxStamp();
					else if(dataSet.getMaxStamp().after(maxTimestamp))
						maxTimestamp = dataSet.getMaxStamp();
				}
			}
		}
		Collections.sort(distinctTimestamps);
	}
}
