/*
 * Rebuilds individual numeric samples from paired array records: one dataset holds arrays of
 * values, the other arrays of nanosecond timestamps, both requested for the same period.
 * initialize stores the period and registers both requests, so it must run before derive. derive
 * pairs the i-th value array with the i-th timestamp array and turns each element pair into one
 * sample, keeping only samples strictly inside the period.
 */
package cern.accdm.timeseries.access.derived.commons.hfnumericdata;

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
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class V1 implements DerivedData {
	private static final long serialVersionUID = 3924004477326758778L;
	private static final DataRequestSet REQUESTS = DataRequestSetFactory.getInstance(V1.class);
	private String variableName;
	private Timestamp start;
	private Timestamp end;

	@Override
	public void initialize(Variable variable, Timestamp startTime, Timestamp endTime) {
		start=startTime;
		end = endTime;
		this.variableName = variable.getVariableName();
		// request the arrays of values and of their timestamps
		String valuesName=variableName+"_VS";
		String timestampsName=variableName+"_TS";
		// The keys "VALUES" and "TIMES" are the names derive uses to fetch these two datasets
		// again; the second argument is the stored variable name with its suffix.
		REQUESTS.addDataSetAndLastRequest("VALUES",valuesName, startTime, endTime);
		REQUESTS.addDataSetAndLastRequest("TIMES",timestampsName, startTime, endTime);
	}

	@Override
	public TimeseriesDataSet derive(int initialNumberOfRetries) throws DataAccessException,
			NewDataRequestedException {
		TimeseriesDataSet values=REQUESTS.getTimeseriesData("VALUES");
		TimeseriesDataSet times = REQUESTS.getTimeseriesData("TIMES");
		TimeseriesDataSet result = TimeseriesDataSetFactory.newTimeseriesDataSet(this.variableName);
		// Value arrays and timestamp arrays are matched purely by index, so differing counts would
		// pair unrelated records.
		if(values.size()!=times.size()){
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR , "Derivation Error - The source data for the algorithm commons.hfnumericdata is expecting the same number of arrays for values and timestamps. The numer of arrays is different "+values.size()+" is not equal to "+times.size());
		}
		for(int i=0;i<values.size();i++){
			 TimeseriesData timesArray=times.getTimeSeriesData(i);
			 TimeseriesData valuesArray=values.getTimeSeriesData(i);
			 result.addAll(processSingleTimeseriesData(valuesArray, timesArray));
		}
		return result;
	}


	private Collection<TimeseriesData> processSingleTimeseriesData(TimeseriesData values,TimeseriesData times) throws DataAccessException {
		List<TimeseriesData> result=new LinkedList<TimeseriesData>();
		// A null timestamp record contributes no samples for that pair rather than failing.
		if(times!=null){
				try {
					double[] valuesArray=values.getDoubleValues();
					long[] timesArray=times.getLongValues();
					if(valuesArray.length!=timesArray.length){
						throw new DataAccessException(DataAccessException.INTERNAL_ERROR , "Derivation Error - The source data for the algorithm commons.hfnumericdata is expecting the 2 arrays with the same size. The size of the 2 arrays is different "+valuesArray.length+" is not equal to "+timesArray.length);
					}
					for(int i=0;i<valuesArray.length;i++){
						 // timestamps are in nanoseconds: milliseconds first, then the exact nanos within the second
						 Timestamp time=new Timestamp(timesArray[i] / 1000000L);
						 // Example: 1500000000123456789 ns gives 1500000000123 ms, which sets the
						 // nanos to 123000000; the remainder modulo one second, 123456789, then
						 // restores the full sub-second precision.
						 time.setNanos((int) (timesArray[i] % 1000000000L));
						 // Both bounds are exclusive, so a sample stamped exactly at start or end
						 // is dropped.
						 if(time.after(start)&&time.before(end)){
							 TimeseriesData data=new NumericDoubleData(time,valuesArray[i]);
							 result.add(data);
						 }
					}
				} catch (NoSuchMethodException e) {
					// The array getters throw NoSuchMethodException when the record cannot supply
					// that array form, and this is rethrown as a derivation error.
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR , "Derivation Error - "+e.getMessage());			}
		}
		return result;
	}

	@Override
	public String getDrivingVariable(Variable variable) {
		// Returns null, so no driving variable is reported for this derivation.
		return null;
	}
}
