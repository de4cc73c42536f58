package cern.accdm.timeseries.access.service.spec;

import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.Variable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Creates the information needed to query a variable from a data source
 *
 */
public class QueryInformationFactory {

	/**
	 * The merged preferences in resolveDataSources need start and end, so they need this form.
	 */
	public static TimeseriesQueryInformation createQueryInformation(DataLocationPreferences dataLocationPrefs, Variable variable,
			Timestamp start, Timestamp end) {
		return new TimeseriesQueryInformation(dataLocationPrefs, variable, start, end);
	}
	
	/**
	 * Start and end stay null. The merged preferences read them, so this form fits only a variable
	 * that a single source resolves.
	 */
	public static TimeseriesQueryInformation createQueryInformation(DataLocationPreferences dataLocationPrefs,
			Variable variable) {
		return new TimeseriesQueryInformation(dataLocationPrefs, variable);
	}
	
	/**
	 * Holds the variable, the data location preferences and an optional time window, and picks the
	 * data source per query.
	 */
	public static class TimeseriesQueryInformation {
		
		private final DataLocationPreferences dataLocationPrefs;
		private final Variable variable;
		private final Timestamp start;
		private final Timestamp end;

		protected TimeseriesQueryInformation(DataLocationPreferences dataLocationPrefs, Variable variable,
				Timestamp start, Timestamp end) {
			super();
			this.dataLocationPrefs = dataLocationPrefs;
			this.variable = variable;
			this.start = start;
			this.end = end;
		}
		
		protected TimeseriesQueryInformation(DataLocationPreferences dataLocationPrefs, Variable variable) {
			super();
			this.dataLocationPrefs = dataLocationPrefs;
			this.variable = variable;
			this.start = null;
			this.end = null;
		}
		
		public DataLocationPreferences getDataLocationPrefs() {
			return dataLocationPrefs;
		}

		public Timestamp getStart() {
			return start;
		}

		public Timestamp getEnd() {
			return end;
		}

		public Variable getVariable() {
			return variable;
		}
		
		/**
		 * Determine the data source(s) for the variable according to data location preferences and <code>Variable</code> metadata.
		 * <p>
		 * For the merged preferences the query is split at a point seven days before now: data up to the split point
		 * is read from the logging database, data after it from the measurement database.
		 * 
		 * @param spec the specification to resolve
		 * @return the specifications per data source, or <code>null</code> if no data source could be determined
		 */
		public List<TimeseriesSpecification> resolveDataSources(TimeseriesSpecification spec){

			// The measurement DB starts 1 ms after the logging DB ends, so the two windows neither
			// overlap nor leave a gap. Example: a split at 12:00:00.000 gives the logging DB up to
			// 12:00:00.000 and the measurement DB from 12:00:00.001.
			DateTime currentTime = DateTime.now();
			DateTime splitPoint = currentTime.minusDays(7);
			Timestamp firstDataInMeasDB = new Timestamp(splitPoint.plusMillis(1).getMillis());
			Timestamp lastDataInLogDB = new Timestamp(splitPoint.getMillis());
			
			
			switch (dataLocationPrefs) {
			case LDB_PRO:
				// prefer the logging db, fall back to the measurement db
				if (variable.containsDatasource(DatasourceIdentifier.LHCLOG_PRO)){
					return createSpecList(spec, DatasourceIdentifier.LHCLOG_PRO);
				}else if (variable.containsDatasource(DatasourceIdentifier.MEASDB_PRO)){
					return createSpecList(spec, DatasourceIdentifier.MEASDB_PRO);
				}
				// Neither source is present, so the method returns null.
				break;
			case MDB_PRO:
				// prefer the measurement db, fall back to the logging db
				if (variable.containsDatasource(DatasourceIdentifier.MEASDB_PRO)){
					return createSpecList(spec, DatasourceIdentifier.MEASDB_PRO);
				}else if (variable.containsDatasource(DatasourceIdentifier.LHCLOG_PRO)){
					return createSpecList(spec, DatasourceIdentifier.LHCLOG_PRO);
				}
				break;
				
			case LDB_DEV:
				// prefer the logging db, fall back to the measurement db
				if (variable.containsDatasource(DatasourceIdentifier.LHCLOG_DEV)){
					return createSpecList(spec, DatasourceIdentifier.LHCLOG_DEV);
				}else if (variable.containsDatasource(DatasourceIdentifier.MEASDB_DEV)){
					return createSpecList(spec, DatasourceIdentifier.MEASDB_DEV);
				}
				break;
			case MDB_DEV:
				// prefer the measurement db, fall back to the logging db
				if (variable.containsDatasource(DatasourceIdentifier.MEASDB_DEV)){
					return createSpecList(spec, DatasourceIdentifier.MEASDB_DEV);
				}else if (variable.containsDatasource(DatasourceIdentifier.LHCLOG_DEV)){
					return createSpecList(spec, DatasourceIdentifier.LHCLOG_DEV);
				}
				break;
			case MDB_AND_LDB_PRO:
				if (!variable.containsDatasource(DatasourceIdentifier.LHCLOG_PRO) && !variable.containsDatasource(DatasourceIdentifier.MEASDB_PRO)){
					// no data source available
				}else if((end.before(lastDataInLogDB) && variable.containsDatasource(DatasourceIdentifier.LHCLOG_PRO)) || !variable.containsDatasource(DatasourceIdentifier.MEASDB_PRO)) {					
					return createSpecList(spec, DatasourceIdentifier.LHCLOG_PRO);
				}else if(start.after(firstDataInMeasDB) || !variable.containsDatasource(DatasourceIdentifier.LHCLOG_PRO)){
					return createSpecList(spec, DatasourceIdentifier.MEASDB_PRO);
				}else{
					// we need to get the value from both databases
					TimeseriesSpecification loggingSpec = spec.clone();
					loggingSpec.setTimeWindow(start, lastDataInLogDB);
					loggingSpec.setDatasource(DatasourceIdentifier.LHCLOG_PRO);
					loggingSpec.setVariableId(variable.getVariableExternalId(DatasourceIdentifier.LHCLOG_PRO));
					TimeseriesSpecification measurementSpec = spec.clone();
					measurementSpec.setTimeWindow(firstDataInMeasDB, end);
					measurementSpec.setDatasource(DatasourceIdentifier.MEASDB_PRO);
					measurementSpec.setVariableId(variable.getVariableExternalId(DatasourceIdentifier.MEASDB_PRO));
					List<TimeseriesSpecification> specs = new ArrayList<TimeseriesSpecification>(2);
					specs.add(loggingSpec);
					specs.add(measurementSpec);
					return specs;
				}
				break;
			case MDB_AND_LDB_DEV:
				if (!variable.containsDatasource(DatasourceIdentifier.LHCLOG_DEV) && !variable.containsDatasource(DatasourceIdentifier.MEASDB_DEV)){
					// no data source available
				}else if((end.before(lastDataInLogDB) && variable.containsDatasource(DatasourceIdentifier.LHCLOG_DEV)) || !variable.containsDatasource(DatasourceIdentifier.MEASDB_DEV)) {					
					return createSpecList(spec, DatasourceIdentifier.LHCLOG_DEV);
				}else if(start.after(firstDataInMeasDB) || !variable.containsDatasource(DatasourceIdentifier.LHCLOG_DEV)){
					return createSpecList(spec, DatasourceIdentifier.MEASDB_DEV);
				}else{
					// we need to get the value from both databases
					TimeseriesSpecification loggingDevSpec = spec.clone();
					loggingDevSpec.setTimeWindow(start, lastDataInLogDB);
					loggingDevSpec.setDatasource(DatasourceIdentifier.LHCLOG_DEV);
					loggingDevSpec.setVariableId(variable.getVariableExternalId(DatasourceIdentifier.LHCLOG_DEV));
					TimeseriesSpecification measurementDevSpec = spec.clone();
					measurementDevSpec.setTimeWindow(firstDataInMeasDB, end);
					measurementDevSpec.setDatasource(DatasourceIdentifier.MEASDB_DEV);
					measurementDevSpec.setVariableId(variable.getVariableExternalId(DatasourceIdentifier.MEASDB_DEV));
					List<TimeseriesSpecification> specsDev = new ArrayList<TimeseriesSpecification>(2);
					specsDev.add(loggingDevSpec);
					specsDev.add(measurementDevSpec);
					return specsDev;
				}
				break;
			default:
				break;

			}

			return null;

		}
		
		/**
		 * Changes the spec passed in and returns it as the only element of the list.
		 */
		private List<TimeseriesSpecification> createSpecList(TimeseriesSpecification spec, DatasourceIdentifier ident){
			spec.setDatasource(ident);
			spec.setVariableId(variable.getVariableExternalId(ident));
			
			List<TimeseriesSpecification> specs = new ArrayList<TimeseriesSpecification>(1);
			specs.add(spec);
			
			return specs;
		}
		
	}
	
	
}
