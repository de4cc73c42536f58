/*
 * Turns parameter queries into ParameterValueSpecification objects and runs them through a
 * ClientParameterValueController obtained from ServiceLocator. Each query starts from a
 * JapcParameterDefinition's device and property, plus time bounds, fundamentals, value filters or
 * search intervals. Every query targets the datasource held in one mutable field, which starts at
 * LHCLOG_PRO and is replaced by setDataSource. The same field also decides which external IDs a
 * VariableSet contributes as fundamentals. Single-value lookups run a LAST_DATA or NEXT_DATA
 * specification and reduce the returned list to its first element, or to null when the list is
 * empty. The two value-filter methods each validate their filters and map them to numeric, array
 * or matrix ranges according to the field's data type.
 */
package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.client.config.ClientUtils;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.parametervalue.AcquiredParameterFilterValues;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientParameterValueController;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification;
import cern.accdm.timeseries.access.service.spec.ParameterValueSpecification.ResultType;
import cern.japc.AcquiredParameterValue;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class AcquiredParameterValuesService {

	private DatasourceIdentifier datasource;

	

	/**
	 * Sets the datasource to LHCLOG_PRO and passes the two names to ClientUtils.setAppAndUsr once
	 * per instance; the controller is not fetched here.
	 */
	public AcquiredParameterValuesService(String cmwClientName,String userName) {
		datasource = DatasourceIdentifier.LHCLOG_PRO;
		ClientUtils.setAppAndUsr(cmwClientName, userName);
	}
	
	/**
	 * Asks ServiceLocator on every call; this class keeps no reference to the controller between
	 * queries.
	 */
	private ClientParameterValueController getClientParameterValueController() {
		return ServiceLocator.getService(ClientParameterValueController.class);
	}

	/**
	 * Affects only calls made afterwards, including how VariableSet fundamentals are translated
	 * into external IDs, so set it before issuing queries.
	 */
	public void setDataSource(DatasourceIdentifier ident) {
		datasource = ident;
	}

	public List<Timestamp> getDataDistribution(JapcParameterDefinition param,
			Timestamp start, Timestamp end) {
		
		// Uses the controller's device/property overload rather than a specification and returns
		// only timestamps in the window, not values.
		List<Timestamp> timestamps =getClientParameterValueController().getTimestamps(param.getDeviceName(), param.getPropertyName(), start, end, datasource);
		return timestamps;
	}

	public List<AcquiredParameterValue> getParameterValuesInTimeWindow(
			JapcParameterDefinition param, Timestamp start, Timestamp end) {
		// A plain time-window query with no specification, fundamentals or filters; the device and
		// property come straight from the definition.
		return getClientParameterValueController().getParameterValues(param.getDeviceName(), param.getPropertyName(), start, end, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowFilteredByFundamentals(
			JapcParameterDefinition param, Timestamp start, Timestamp end, VariableSet fundamentals) {
		// Fundamentals are reduced to their external IDs for the current datasource before being
		// attached, so the same VariableSet can filter differently after setDataSource.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.DATASET)
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.withTimeRange(start,end)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowFilteredByValues(
			JapcParameterDefinition param, Timestamp start, Timestamp end, List<AcquiredParameterFilterValues> filterValues) {
		// The builder stays open so the loop below can add one range condition per filter before
		// build is called.
		ParameterValueSpecification.ParameterValueSpecificationBuilder builder = ParameterValueSpecification.newBuilder(ResultType.DATASET)
				.withTimeRange(start,end)
				.withParameterName(param.getDeviceName(), param.getPropertyName());
		// Filters are applied in list order. An empty list adds no conditions, so the request
		// matches the plain DATASET time-window query. A filter that fails validation throws
		// before any remote call, which discards the conditions already added.
		Iterator<AcquiredParameterFilterValues> itr = filterValues.iterator();
		while(itr.hasNext()) {
		    AcquiredParameterFilterValues next = itr.next();
		    // Field names are resolved against the parameter definition; a name it does not know
		    // yields null and is rejected with ILLEGAL_ARGUMENT.
		    Variable var = param.getVariableForField(next.getFieldName());
		    if(var==null) {
		        throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,next.getFieldName()+" does not exist for this parameter descriptor");
		    }
		    // The field's data type decides which bounds are passed. A NUMERIC field with min 1
		    // and max 5 adds only that range. A VECTOR_NUMERIC field also passes its from/to row
		    // indices, and a MATRIX_NUMERIC field passes both row and column index pairs.
		    switch (var.getVariableDataType()) {
		    case NUMERIC:
		        builder.withNumericFieldBetween(next.getFieldName(), next.getFieldMin(), next.getFieldMax());
		        break;
		    case VECTOR_NUMERIC:
		        builder.withNumericArrayBetween(next.getFieldName(), next.getFieldMin(), next.getFieldMax(),next.getFromRowIndex(),next.getToRowIndex());
		        break;
		    case MATRIX_NUMERIC:
                builder.withNumericMatrixBetween(next.getFieldName(), next.getFieldMin(), next.getFieldMax(),
                            next.getFromRowIndex(),next.getToRowIndex(),
                            next.getFromColumnIndex(),next.getToColumnIndex());
                break;
            // Any other data type cannot be range-filtered, so one such field aborts the whole
            // request.
            default:
                throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,next.getFieldName() + 
                        " cannot be filtered against. Only numeric, numeric array and matrix " +
                        "numeric " +
                        "fields can be filtered against");
		        
		    }
		}
		ParameterValueSpecification spec = builder.build();
		// One remote call carries the time range, the parameter name and every value condition
		// collected above.
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	
    /**
     * Returns a list of parameter values given filters will be applied to the 
     * equipment/attributes (FundamentalIds) AND the value of the attributes 
     * in this parameter.
     */
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowFilteredByValuesAndFundamentals(
			JapcParameterDefinition param, Timestamp start, Timestamp end ,List<AcquiredParameterFilterValues> filterValues,VariableSet fundamentals) {
		// Same flow as the value-only variant, except the fundamentals' external IDs for the
		// current datasource are attached before the filter loop. The validation and type dispatch
		// below duplicate that method's loop, so the two must be changed together.
		ParameterValueSpecification.ParameterValueSpecificationBuilder builder = ParameterValueSpecification.newBuilder(ResultType.DATASET)
				.withTimeRange(start,end)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource));
		Iterator<AcquiredParameterFilterValues> itr = filterValues.iterator();
        while(itr.hasNext()) {
            AcquiredParameterFilterValues next = itr.next();
            Variable var = param.getVariableForField(next.getFieldName());
            if(var==null) {
                throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,next.getFieldName()+" does not exist for this parameter descriptor");
            }
            switch (var.getVariableDataType()) {
            case NUMERIC:
                builder.withNumericFieldBetween(next.getFieldName(), next.getFieldMin(), next.getFieldMax());
                break;
            case VECTOR_NUMERIC:
                builder.withNumericArrayBetween(next.getFieldName(), next.getFieldMin(), next.getFieldMax(),next.getFromRowIndex(),next.getToRowIndex());
                break;
            case MATRIX_NUMERIC:
                builder.withNumericMatrixBetween(next.getFieldName(), next.getFieldMin(), next.getFieldMax(),
                            next.getFromRowIndex(),next.getToRowIndex(),
                            next.getFromColumnIndex(),next.getToColumnIndex());
                break;
            default:
                throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT,next.getFieldName() + 
                        " cannot be filtered against. Only numeric, numeric array and matrix " +
                        "numeric " +
                        "fields can be filtered against");
                
            }
        }
		ParameterValueSpecification spec = builder.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesFilteredByTimestamps(JapcParameterDefinition param, List<Timestamp> timestamps) {
		// newDataSet takes the timestamp list in place of a time range; no start or end is set on
		// this specification.
		ParameterValueSpecification spec = ParameterValueSpecification.newDataSet(timestamps)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowAndLastPriorToTimeWindowWithinDefaultInterval(JapcParameterDefinition param, Timestamp start, Timestamp end) {
		// DATASET_AND_LAST is requested without any search interval, so the specification's own
		// default applies.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.DATASET_AND_LAST)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withTimeRange(start,end)
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowFilteredByFundamentalsAndLastPriorToTimeWindowWithinDefaultInterval(JapcParameterDefinition param, Timestamp start, Timestamp end,VariableSet fundamentals) {
		// Same DATASET_AND_LAST request, further restricted by the fundamentals' external IDs for
		// the current datasource.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.DATASET_AND_LAST)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withTimeRange(start,end)
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowOrLastPriorToTimeWindowWithinDefaultInterval(JapcParameterDefinition param, Timestamp start, Timestamp end) {
		// newDataSetOrLastData with no argument leaves the interval to the specification's
		// default; the overload below takes the caller's LoggingTimeInterval instead.
		ParameterValueSpecification spec = ParameterValueSpecification.newDataSetOrLastData()
				.withTimeRange(start,end)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowOrLastPriorToTimeWindowWithUserDefinedInterval(JapcParameterDefinition param, Timestamp start, Timestamp end ,LoggingTimeInterval searchInterval) {
		// The caller's searchInterval goes to newDataSetOrLastData; the rest matches the
		// default-interval variant.
		ParameterValueSpecification spec = ParameterValueSpecification.newDataSetOrLastData(searchInterval)
				.withTimeRange(start,end)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowFilteredByFundamentalsOrLastPriorToTimeWindowWithinDefaultInterval(JapcParameterDefinition param, Timestamp start, Timestamp end, VariableSet fundamentals) {
		// Combines the default-interval newDataSetOrLastData request with fundamentals filtering
		// for the current datasource.
		ParameterValueSpecification spec = ParameterValueSpecification.newDataSetOrLastData()
				.withTimeRange(start,end)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public List<AcquiredParameterValue> getParameterValuesInTimeWindowFilteredByFundamentalsOrLastPriorToTimeWindowWithUserDefinedInterval(JapcParameterDefinition param, Timestamp start, Timestamp end, VariableSet fundamentals ,LoggingTimeInterval searchInterval) {
		// As above, but with the caller's searchInterval passed to newDataSetOrLastData.
		ParameterValueSpecification spec = ParameterValueSpecification.newDataSetOrLastData(searchInterval)
				.withTimeRange(start,end)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.build();
		return getClientParameterValueController().getParameterValues(spec, datasource);
	}
	
	public AcquiredParameterValue getParameterValueAtTimestamp(JapcParameterDefinition param, Timestamp stamp) {
		// Goes through the controller's device/property/timestamp overload and passes its result
		// through unchanged. The methods below instead map an empty list to null themselves.
		return getClientParameterValueController().getParameterValue(param.getDeviceName(), param.getPropertyName(), stamp, datasource);
	}
	
	public AcquiredParameterValue getLastParameterValuePriorToTimestampWithinDefaultInterval(JapcParameterDefinition param, Timestamp stamp) {
		// The LAST_DATA window comes from fromPreviousYearToTime(stamp) rather than a
		// caller-supplied interval.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.LAST_DATA)
				.fromPreviousYearToTime(stamp)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		// An empty result becomes null rather than an exception, so callers must null-check. If
		// several values come back, only the first is kept.
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getLastParameterValuePriorToTimestampFilteredByFundamentalsWithinDefaultInterval(JapcParameterDefinition param, Timestamp stamp, VariableSet fundamentals) {
		// Same LAST_DATA lookup as the previous method, with fundamentals IDs taken from the
		// current datasource; returns null when nothing matches.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.LAST_DATA)
				.fromPreviousYearToTime(stamp)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getLastParameterValuePriorToTimestampWithinUserDefinedInterval(JapcParameterDefinition param, Timestamp stamp, LoggingTimeInterval searchInterval) {
		// The window comes from fromIntervalToTime with the caller's interval and stamp instead of
		// the previous-year default.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.LAST_DATA)
				.fromIntervalToTime(searchInterval, stamp)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getLastParameterValuePriorToTimestampFilteredByFundamentalsWithinUserDefinedInterval(JapcParameterDefinition param, 
			Timestamp timestamp, 
			LoggingTimeInterval searchInterval, VariableSet fundamentals) {
		// Parameters are ordered as timestamp, searchInterval, fundamentals, whereas the NEXT_DATA
		// fundamentals variant below takes fundamentals before searchInterval.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.LAST_DATA)
				.fromIntervalToTime(searchInterval, timestamp)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getLastParameterValuePriorToNowWithinUserDefinedInterval(JapcParameterDefinition param, 
			LoggingTimeInterval searchInterval) {
		// fromIntervalToNow anchors the window at the current time rather than at a caller
		// timestamp, so repeated calls can see different windows.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.LAST_DATA)
				.fromIntervalToNow(searchInterval)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getLastParameterValuePriorToNowFilteredByFundamentalsWithinUserDefinedInterval(JapcParameterDefinition param, 
			LoggingTimeInterval searchInterval, VariableSet fundamentals) {
		// Fundamentals-filtered form of the now-anchored lookup; an empty result again maps to
		// null.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.LAST_DATA)
				.fromIntervalToNow(searchInterval)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getNextParameterValueAfterTimestampWithinDefaultInterval(JapcParameterDefinition param, Timestamp timestamp) {
		// NEXT_DATA uses fromTimeToNextYear(timestamp), so the window starts at the timestamp; the
		// first returned element, or null, is the answer.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.NEXT_DATA)
				.fromTimeToNextYear(timestamp)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getNextParameterValueAfterTimestampWithinUserDefinedInterval(JapcParameterDefinition param, Timestamp timestamp, LoggingTimeInterval searchInterval) {
		// fromTimeToInterval takes the timestamp first and the interval second, the reverse of the
		// fromIntervalToTime calls in the LAST_DATA lookups.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.NEXT_DATA)
				.fromTimeToInterval(timestamp, searchInterval)
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getNextParameterValueAfterTimestampFilteredByFundamentalsWithinDefaultInterval(JapcParameterDefinition param, 
			Timestamp timestamp, 
			VariableSet fundamentals) {
		// Fundamentals IDs are resolved with the datasource current at call time; returns null
		// when the controller finds nothing in the window.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.NEXT_DATA)
				.fromTimeToNextYear(timestamp)
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
	
	public AcquiredParameterValue getNextParameterValueAfterTimestampFilteredByFundamentalsWithinUserDefinedInterval(JapcParameterDefinition param, 
			Timestamp timestamp,
			VariableSet fundamentals,
			LoggingTimeInterval searchInterval) {
		// Takes fundamentals before searchInterval, the opposite order from the LAST_DATA
		// counterpart, so positional arguments must not be carried over unchanged.
		ParameterValueSpecification spec = ParameterValueSpecification.newBuilder(ResultType.NEXT_DATA)
				.fromTimeToInterval(timestamp, searchInterval)
				.withFundamentalIDs(fundamentals.getExternalIdsFor(datasource))		
				.withParameterName(param.getDeviceName(), param.getPropertyName())
				.build();
		List<AcquiredParameterValue> parameters = getClientParameterValueController().getParameterValues(spec, datasource);
		if(parameters.size()>0) {
			return parameters.get(0);
		}
		else {
			return null;
		}
	}
}
