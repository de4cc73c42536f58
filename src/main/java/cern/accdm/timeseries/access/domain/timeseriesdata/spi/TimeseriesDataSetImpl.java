/*
 * Keeps one variable's samples as a list in the order they were added, and forwards name, type,
 * unit and processing details to a metadata object. Stamp lookups, the min and max stamps and the
 * fill-forward search all read the list as if it were sorted by ascending stamp, so samples must
 * be added in that order. Most metadata methods pass straight through to the metadata object.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.deriveddata.ApplicableDerivation;
import cern.accdm.timeseries.access.domain.metadata.TimeseriesDataSetMetaData;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.spi.TimeseriesDataSetMetaDataImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Implementation of a time series data set
 * 
 */
public class TimeseriesDataSetImpl extends ArrayList<TimeseriesData>
		implements TimeseriesDataSet, Serializable {

	private static final long serialVersionUID = -6588281365195289575L;  
	private final TimeseriesDataSetMetaDataImpl metaData = new TimeseriesDataSetMetaDataImpl();
	
	@Override
	public TimeseriesData getTimeSeriesData(int index) {
		// Gives null rather than throwing when the index is at or past the end, e.g. index 3 on a
		// 3-element set.
		return size() >= index + 1 ? get(index) : null ; 
	}

	@Override
	public String getVariableName() {
		return metaData.getVariableName();
	} 

	@Override
	public VariableDataType getVariableDataType() {
		return metaData.getDataType();
	}

	@Override
	public void addTimeSeriesData(TimeseriesData data) {
		add(data);
	}

	@Override
	public TimeseriesDataSetImpl clone() {
		// The new set starts with empty metadata, so the variable name and other metadata are not
		// carried over; only the samples are deep-copied through their own clone.
		TimeseriesDataSetImpl object = new TimeseriesDataSetImpl();
		Iterator<TimeseriesData> timeseriesDataIt = this.iterator();
		while (timeseriesDataIt.hasNext()) {
			object.addTimeSeriesData(timeseriesDataIt.next()
					.clone());
		}
		return object;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TimeseriesDataSetImpl)) {
			return false;
		}
		TimeseriesDataSetImpl other = (TimeseriesDataSetImpl) obj;
		// Metadata is not compared, so two sets with the same samples under different variable
		// names are equal.
		if (this.size() != other.size()) {

			return false;
		} else {
			for (int i = 0; i < this.size(); i++) {
				if (!this.get(i).equals(other.get(i))) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void print(LoggingTimeZone timezone) {
		System.out.println("Variable: " + metaData.getVariableName());
		Iterator<TimeseriesData> dsIT = this.iterator();
		while (dsIT.hasNext()) {
			TimeseriesData next = dsIT.next();
			// Null elements are skipped rather than printed.
			if(next != null) next.print(timezone);
		}
	}

	@Override
	public TimeseriesData getTimeseriesDataOrLast(Timestamp stamp) {
		TimeseriesData data = null;
		if (stamp == null) {
			return null;
		}

		// Stays true when no later stamp is found, meaning the iterator ran to the end and the
		// last element is the answer.
		boolean lastValue = true;

		/*
		 * this assumes that the data in the collection is ordered by stamp
		 * iterate over the array and find the data that has the greatest stamp
		 * but below the one requested
		 */
		ListIterator<TimeseriesData> dataIt = this.listIterator();
		while (dataIt.hasNext()) {
			data = dataIt.next();

			if (data.getStamp().after(stamp)) {
				lastValue = false;
				break;
			}
		}

		/*
		 * if a later stamp was hit, step back over it first; otherwise the
		 * iterator is at the end and the last element is returned
		 */
		if (dataIt.hasPrevious()) {
			// With stamps 5 and 15: a request for 10 breaks on 15, this previous() steps back over
			// 15 and the next one returns 5; a request for 20 never breaks and returns 15; a
			// request for 3 breaks on 5, steps back over it and finds nothing before, giving null.
			// A stamp equal to an element's stamp is not after it, so exact matches are returned;
			// an empty set gives null.
			if (!lastValue) {
				dataIt.previous(); // move to return the one before
			}
			if (dataIt.hasPrevious()) {
				data = dataIt.previous();
				return data;
			}
		}

		return null; // nothing was found
	}
	
	@Override
	public void append(TimeseriesDataSet auxDataSet) {
		// Samples are added at the end without sorting, so the appended set must start after this
		// set's last stamp for the ordering to hold.
		this.addAll(auxDataSet);
	}
	
	@Override
	public Timestamp getMaxStamp() {
		Timestamp timestamp = null;
		
		// The last element holds the largest stamp only while the list is sorted; an empty set
		// gives null.
		if(this.size()>0)
			timestamp = this.get(this.size()-1).getStamp();
		
		return timestamp;
	}
	
	@Override
	public Timestamp getMinStamp() {
		Timestamp timestamp = null;
		
		if(this.size()>0)
			timestamp = this.get(0).getStamp();
		
		return timestamp;
	}
	
	public void setVariable(Variable variable) {
		metaData.setVariable(variable);
	}
	
	public Set<String> getFundamentalNames() {
		return metaData.getFundamentalNames();
	}
	
	public void setFundamentalNames(Set<String> fundamentalNames) {
		metaData.setFundamentalNames(fundamentalNames);
	}
	
	public TreeMap<String, List<ApplicableDerivation>> getDerivationsApplied() {
		return metaData.getDerivationsAppliedForVariable();
	}
	
	/**
	 * Only this method is synchronized; the other forwarding methods take no lock.
	 */
	public synchronized void addDerivationsApplied(String variableName, List<ApplicableDerivation> derivationsApplied) {
		metaData.addDerivationsApplied(variableName, derivationsApplied);
	}
	
	@Override
	public String getMetaDataInfo(LoggingTimeZone timeZone) {
		return metaData.getMetaDataInfo(timeZone);
	}
	
	public void setValueFiltered(FilterValue filter, Object[] values) {
		metaData.setValueFiltered(filter, values);
	}
	
	public void setTimescaleProperties(TimescalingProperties timescaleProperties) {
		metaData.setTimescaleProperties(timescaleProperties);
	}
	
	public void setDataDistribution(boolean dataDistribution) {
		metaData.setDataDistribution(dataDistribution);
	}

	@Override
	public TimeseriesDataSetMetaData getMetaData() {
		return metaData;
	}

	@Override
	public TimeseriesData getTimeseriesData(Timestamp stamp) {				
		if (stamp == null) {
			return null;
		}
		ListIterator<TimeseriesData> dataIt = this.listIterator();
		while (dataIt.hasNext()) {
			TimeseriesData data = dataIt.next();			
			// The list is ordered, so the scan stops at the first later stamp; only an exact stamp
			// match is returned, never a neighbour.
			if(data.getStamp().after(stamp))
				break;
			else if(data.getStamp().equals(stamp))
				return data;
		}
		return null;
	}

	public void setVariableName(String variableName) {
		this.metaData.setVariableName(variableName);
	}

	@Override
	public Variable getVariable() {
		return metaData.getVariable();
	}

	public void setDataType(VariableDataType dataType) {
		metaData.setDataType(dataType);
	}

	@Override
	public String getUnit() {
		return metaData.getUnit();
	}
}
