package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.client.config.ClientUtils;
import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.deriveddata.ApplicableDerivation;
import cern.accdm.timeseries.access.domain.deriveddata.DataRequest;
import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSet;
import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSetFactory;
import cern.accdm.timeseries.access.domain.deriveddata.Derivation;
import cern.accdm.timeseries.access.domain.deriveddata.DerivationSet;
import cern.accdm.timeseries.access.domain.deriveddata.DerivedData;
import cern.accdm.timeseries.access.domain.deriveddata.spi.DataRequestImpl;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.exceptions.NewDataRequestedException;
import cern.accdm.timeseries.access.util.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements the methods to retrieve variables data and apply derivations
 *
 */
abstract class DerivedDataController {
	
	/**
	 * The package where the derivation class to be used is located.
	 */
	private static final String DERIVED_DATA_PACKAGE = "cern.accdm.timeseries.access.derived";
	
	/**
	 * The MetaDataService instance
	 */
	protected MetaDataService metaDataService;
	
	/**
	 * The derivation selection to be applied in the current data service instance
	 */
	protected DerivationSelection derivationSelection = null;
	
	/**
	 * The derivation time to be applied in the current data service instance
	 */
	protected Timestamp derivationTime = null;
	
	/**
	 * {@link Log}, for logging purposes
	 */
	private static final Log LOGGER = LogFactory.getLog(DerivedDataController.class);
	
	/**
	 * DerivedData instances constructor, with the application name and user name.
	 * The derivation selection is set to RAW by default.
	 * To obtain data with {@link DerivedData}, the constructor with {@link DerivationSelection} and {@link Timestamp} must be used.
	 * @param appName the name of the application using the data access library
	 * @param userName the name of the user executing the application using the data access library
	 */
	protected DerivedDataController(String appName, String userName){
		// The application and user names are registered before the metadata service is built from
		// the same pair.
		ClientUtils.setAppAndUsr(appName, userName);
		this.metaDataService = new MetaDataService(appName, userName);
		// Without a selection, data is served raw. derivationTime stays null, which
		// BEST_AT_SPECIFIED_TIME cannot use.
		derivationSelection = DerivationSelection.RAW; // RAW derivations set by default
	}
	
	/**
	 * DerivedData instances constructor, with the application name, user name, {@link DerivationSelection} and {@link Timestamp}.
	 * <br>
	 * If the {@link DerivationSelection} is:
	 * <ul>
	 * <li> {@link DerivationSelection#RAW}, the {@link Timestamp} is ignored.
	 *  In this case, no data modification is done and the function that retrieves the data is equivalent to the one at {@link TimeseriesDataService}.
	 *  For virtual variables, {@link DerivationSelection#BEST_NOW} is used instead
	 * <li> {@link DerivationSelection#BEST_NOW} the {@link Timestamp} is ignored.
	 * <li> {@link DerivationSelection#AVAILABLE_AT_TIME_OF_DATA} the {@link Timestamp} is ignored
	 * <li> {@link DerivationSelection#BEST_AT_SPECIFIED_TIME} only the derivations created before the {@link Timestamp} are considered.
	 * </ul>
	 * @param appName the name of the application using the data access library
	 * @param userName the name of the user executing the application using the data access library
	 * @param derivationSelection the derivation method used to determine the most appropriate Derivation given a DataRequest.
	 * @param derivationTime The time in which the derivation should be selected.
	 * 	Required when the derivationSelection is set to {@link DerivationSelection#BEST_AT_SPECIFIED_TIME}.
	 */
	protected DerivedDataController(String appName, String userName, DerivationSelection derivationSelection, Timestamp derivationTime){
		ClientUtils.setAppAndUsr(appName, userName);
		this.metaDataService = new MetaDataService(appName, userName);
		// Both setters ignore null, so a null selection or time leaves the field at its declared
		// initial value.
		setDerivationSelection(derivationSelection);
		setDerivationTime(derivationTime);
	}
	
	/**
	 * Sets the application name and the user name
	 * @param appName the name of the application using the data access library
	 * @param userName the name of the user executing the application using the data access library
	 */
	public void setCredentials(String appName, String userName){
		ClientUtils.setAppAndUsr(appName, userName);
	}
	
	/**
	 * Returns {@link TimeseriesDataSet} for specified Variable and interval with valid data and no modifications. <br>
	 * Note: If the Variable is a virtual Variable, the returned data is not valid 
	 * @param variable the variable whose data is requested
	 * @param startTime the start time for retrieving data  (inclusive)
	 * @param endTime the end time for fetching data (inclusive)
	 * @return {@link TimeseriesDataSet} with the data
	 * @throws DataAccessException exception indicating some problem
	 */
	protected abstract TimeseriesDataSet getRawDataInTimeWindow(Variable variable, Timestamp startTime, Timestamp endTime)
		throws DataAccessException;
	
	/**
	 * Returns {@link TimeseriesDataSet} for specified {@link Variable} and reference interval with valid data including the last data before the interval.  <br>
	 * Note: If the {@link Variable} is a virtual Variable, the returned data is not valid.
	 * @param variable the variable whose data is requested
	 * @param startTime the start of the referenced interval where to retrieve data (inclusive)
	 * @param endTime the end of the referenced interval where to retrieve data (inclusive)
	 * @return {@link TimeseriesDataSet} with the data
	 */
	protected abstract TimeseriesDataSet getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval(Variable variable, Timestamp startTime, Timestamp endTime);
	
	/**
	 * Returns a {@link List} with the {@link Derivation}s selected for the specified time window
	 * Note that this list may contain {@link Derivation}s with {@link Timestamp} intervals with no intersection
	 * when there isn't ones with enough validity to cover the requested time window.
	 * When a {@link Derivation} does not cover the interval, the uncovered parts are served as raw data.
	 * @param variable  the {@link Variable} for which the derivation is requested
	 * @param derivations the {@link DerivationSet} of the variable
	 * @param startTime the {@link Timestamp} time from which data is requested
	 * @param endTime the {@link Timestamp} time to which data is requested
	 * @return the list of {@link ApplicableDerivation}s covering the interval; entries without derivation stand for raw data
	 * @throws DataAccessException exception indicating an unexpected derivation case
	 */
	private List<ApplicableDerivation> getDerivationsToBeAppliedForDates(Variable variable, DerivationSet derivations, Timestamp startTime, Timestamp endTime) throws DataAccessException {
		
		// Taken once so that every derivation without a retirement date in this call ends at the
		// same instant.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		List<ApplicableDerivation> list = new ArrayList<ApplicableDerivation>();
		Timestamp safeRetiredIn;
		// A local copy is used so the upgrade of RAW to BEST_NOW for virtual variables never
		// changes the instance's selection. Virtual variables have no valid raw data.
		DerivationSelection derivationSelectionAux = derivationSelection;
		if(derivationSelection.equals(DerivationSelection.RAW) && variable.isVirtual()){
			derivationSelectionAux = DerivationSelection.BEST_NOW;
		}
		
		switch (derivationSelectionAux){
		case RAW:
			list.add(new ApplicableDerivation(variable.getVariableName(), null, startTime, endTime));
			break;
		case BEST_AT_SPECIFIED_TIME:
		case BEST_NOW:
			// Highest version is tried first. The sort reorders the variable's own DerivationSet,
			// because it is iterated afterwards without reassignment.
			derivations.sortByVersionNumberDescending();

			// The window is consumed from the end backwards: auxEndTime is the last instant not
			// yet assigned to a piece.
			Timestamp auxEndTime = endTime;
/** 
 * Derivations sorted by version number descending, the first tested has highest versionNumber.
 * A first case is when there is a derivation applied for all the time window. In this case, this derivation is retrieved
 * and the data are served.
 * In case there is not such a derivation, the time window is split, walking backwards from the end time,
 * to cover the requested period with derivations and possibly not derived values.
 */	
			String variableName = variable.getVariableName();
			
			Iterator<Derivation> derivationIt = null;
			// This tests the field, not the local copy. That is equivalent here, because the local
			// copy only differs when RAW is turned into BEST_NOW.
			if(derivationSelection.equals(DerivationSelection.BEST_AT_SPECIFIED_TIME) ){
					derivationIt = derivations.subSetCreatedBefore(derivationTime).iterator();
			}
			else{
				derivationIt = derivations.iterator();
			}
			
			while(derivationIt.hasNext()){
				Derivation derivation = derivationIt.next();
				// A derivation that is not retired is treated as valid up to now, giving it a
				// concrete end for the interval arithmetic.
				safeRetiredIn = (derivation.retiredIn() == null)?now:derivation.retiredIn(); 
				// Pieces are appended from latest to earliest, so within a branch the later raw
				// piece is added before the earlier derived piece. Line 242 restores chronological
				// order.
				if(derivation.isValidFor(startTime)){
					// Derivation IS valid for the entire interval 
					if(derivation.isValidFor(auxEndTime)){
						//if so add it to the list and return the list
						list.add(new ApplicableDerivation(variableName, derivation, startTime, auxEndTime));
					} else {
						// endTime doesn't belongs to the derivation validity interval
						//   1) build a new applicableDerivation for raw data from just after retiredIn to endTime
						list.add(new ApplicableDerivation(variableName, null, new Timestamp(safeRetiredIn.getTime() + 1), auxEndTime));
						//   2) add the found applicableDerivation from startTime until retiredIn
						list.add(new ApplicableDerivation(variableName, derivation, startTime, safeRetiredIn));
					}
					// startTime is covered, so nothing earlier is left to assign.
					break;
				}
				// Derivation is *NOT* valid for the entire interval
				//     That can happen because validFrom and/or retiredIn intervals
				//     In all cases need to get the asked data for [first not deriv periods (if any), derivation part, other  not deriv periods (if any)]
				if(derivation.isValidFor(auxEndTime)){
					// endTime belongs to the derivation period 
						list.add(new ApplicableDerivation(variableName, derivation, derivation.validFrom(), auxEndTime));
						// Piece bounds are inclusive, so neighbours are separated by 1 ms.
						// Example: validFrom 10:00:00.000 gives auxEndTime 09:59:59.999. Lower
						// versions then only fill what lies before.
						auxEndTime = new Timestamp(derivation.validFrom().getTime() - 1); // -1 to end just before validFrom
						continue;
				} else if ((derivation.validFrom().after(startTime)) && (safeRetiredIn.before(auxEndTime))){
					// Data time window IS exceeding derivation validity period. 
					list.add(new ApplicableDerivation(variableName, null, new Timestamp(safeRetiredIn.getTime() + 1), auxEndTime));
					list.add(new ApplicableDerivation(variableName, derivation, derivation.validFrom(), safeRetiredIn));
					auxEndTime = new Timestamp(derivation.validFrom().getTime() - 1); // -1 idem
					continue;
				} else if (derivation.validFrom().after(auxEndTime)){
					// Check of the derivation validFrom exceeding the current auxEndTime
					// the current derivation interval is after auxEndTime, it is skipped
					continue;
				} else if (safeRetiredIn.before(startTime)){
					// derivation retirement occurs before but return raw data 
					list.add(new ApplicableDerivation(variableName, null, startTime, auxEndTime));
					break;
				} else {// error case, should be never occurring !
					// First unexpected case
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR,"This case was not expected! Please contact the BE/CO/DM section!  startTime:"+startTime +" endTime:"+endTime+" auxEndTime:"+auxEndTime+" Derivation"+derivation+" list "+list);
				}
			}
		
			// No derivation matched at all, so the whole window is one raw piece.
			if(list.size() == 0){
				list.add(new ApplicableDerivation(variableName, null, startTime, endTime));
			} else {
				// Derivation does not exist before the entered startTime date OR derivation retirement happens before the requested data period
				// then add the required original values from this startTime date until given next Derivation validValidTo
				ApplicableDerivation appDerivation = list.get(list.size()-1);
				if (appDerivation.getStartTime().after(startTime)){
					list.add(new ApplicableDerivation(variableName, null, startTime, new Timestamp(appDerivation.getStartTime().getTime()-1)));
				}
			}
			
			// Restores chronological order. getDerivatedDataSet appends pieces in list order.
			Collections.reverse(list);

			break;
		case AVAILABLE_AT_TIME_OF_DATA:
			
/**
 * Derivations sorted by version number ascending, the first tested has lowest versionNumber.
 * A first case is when there is a derivation applied for all the time window. In this case, this derivation is retrieved
 * and the data are served.
 * In case there is not such a derivation, the time window is split, walking forwards from the start time,
 * to cover the requested period with derivations and possibly not derived values.
 */				
			Iterator<Derivation> derivationItVersionAsc;
			
			// Lowest version first. Here the window is consumed forwards, and auxStartTime is the
			// first instant not yet assigned.
			derivations.sortByVersionNumberAscending();
			derivationItVersionAsc = derivations.iterator();
			
			Timestamp auxStartTime = startTime;
			while(derivationItVersionAsc.hasNext()){
				Derivation derivation = derivationItVersionAsc.next();
				safeRetiredIn = (derivation.retiredIn() == null)?now:derivation.retiredIn(); 
				if(derivation.isValidFor(auxStartTime)){
					if(derivation.isValidFor(endTime)) { // check for entire interval
						list.add(new ApplicableDerivation(variable.getVariableName(), derivation, auxStartTime, endTime));
						break;
					} else { // derivation up to its retirement, the rest of the window is handled by the next iterations
						list.add(new ApplicableDerivation(variable.getVariableName(), derivation, auxStartTime, safeRetiredIn));
						// The derivation is used up to its retirement. The rest of the window,
						// from 1 ms later, is left to the following derivations.
						auxStartTime = new Timestamp(safeRetiredIn.getTime() + 1);
					}
				} else { 
					// The end is covered but not auxStartTime: raw data up to 1 ms before
					// validFrom, then derived data to endTime, and the window is complete.
					if(derivation.isValidFor(endTime)) {// endTime is covered but not the beginning: Check if the derivation starts after the startTime
						// get raw data until derivation start date
						list.add(new ApplicableDerivation(variable.getVariableName(), null, auxStartTime, new Timestamp(derivation.validFrom().getTime() - 1)));
						// get derived data form derivation start date until end time request date
						list.add(new ApplicableDerivation(variable.getVariableName(), derivation, derivation.validFrom(), endTime));
						break;
					} else if ((derivation.validFrom().after(auxStartTime)) && (safeRetiredIn.before(endTime))){
						// the derivation starts after the startTime and ends before the endTime
						list.add(new ApplicableDerivation(variable.getVariableName(), null, auxStartTime, new Timestamp(derivation.validFrom().getTime() - 1)));
						list.add(new ApplicableDerivation(variable.getVariableName(), derivation, derivation.validFrom(), safeRetiredIn));
						auxStartTime = new Timestamp(safeRetiredIn.getTime() + 1);
						continue;
					} else if (derivation.validFrom().after(endTime)){ 
						// Check if the derivation STARTS after the endTime
						list.add(new ApplicableDerivation(variable.getVariableName(), null, auxStartTime, endTime));
						break;
					} else if (safeRetiredIn.before(auxStartTime)){
						// Check case derivation ENDS before the startTime
						// next Derivation, fine:: continue;
						continue;
					} else {
						// Second unexpected case
						throw new DataAccessException(DataAccessException.INTERNAL_ERROR,"This case was not expected! Please contact the BE/CO/DM section!  startTime:"+startTime +" endTime:"+endTime+" auxStartTim:"+auxStartTime+" Derivation"+derivation+" list "+list);
					}

				}						
				
			} // while Derivation
				
			// No derivation matched, so the whole window is raw.
			if(list.size()==0){
				list.add(new ApplicableDerivation(variable.getVariableName(), null, startTime, endTime));
			} else {

				// If the last piece ends before endTime, the tail from 1 ms later is served raw.
				ApplicableDerivation appDerivation = list.get(list.size()-1);
				if (appDerivation.getEndTime().before(endTime) ){
					list.add(new ApplicableDerivation(variable.getVariableName(), null, new Timestamp(appDerivation.getEndTime().getTime()+1), endTime));
				}
			}
			break;
		default:
			// Any selection not handled above fails with code 10.
			throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, derivationSelection + " not excpected!");
		}
		
		return list;
	}
	
	/**
	 * Retrieves the data of a variable in a time window, applying the selected derivations
	 * @param variable Variable for which the data is requested
	 * @param startTime start time for fetching data
	 * @param endTime end time for retrieving data
	 * @return a set of data corresponding to the requested variable data
	 * @throws DataAccessException exception indicating some problem
	 */
	protected TimeseriesDataSet getDerivatedDataSet(Variable variable, Timestamp startTime, Timestamp endTime) throws DataAccessException {
		
	
		// Set derivations to the Variable object
		if(!variable.areDerivationsSet()){
			// Derivations are loaded once per Variable object and reused on later calls.
			metaDataService.setVariableDerivations(variable);
		}
		
		TimeseriesDataSetImpl dataSet = new TimeseriesDataSetImpl();
		DerivationSet derivations = variable.getDerivations();
		// Consecutive, non-overlapping pieces covering startTime to endTime. Entries with a null
		// derivation stand for raw data.
		List<ApplicableDerivation> applicableDerivations = getDerivationsToBeAppliedForDates(variable, derivations, startTime, endTime);

		Iterator<ApplicableDerivation> applicableDerivationsIt = applicableDerivations.iterator();
		
		while(applicableDerivationsIt.hasNext()){ 
			ApplicableDerivation applicableDerivation = applicableDerivationsIt.next();
			TimeseriesDataSet currentDataSet = null;
			if (applicableDerivation.getDerivation() == null) {
				currentDataSet = getRawDataInTimeWindow(variable, applicableDerivation.getStartTime(), applicableDerivation.getEndTime());
			} else {
				currentDataSet = getDataSetForDerivation(applicableDerivation.getDerivation(), variable, applicableDerivation.getStartTime(), applicableDerivation.getEndTime());
				// Logged at warn level for every corrected piece, with both bounds in UTC.
				LOGGER.warn("Correcting data for " + applicableDerivation.getVariableName() + " with " + applicableDerivation.getDerivation().getClassName() + " between " + DateUtils.formatAsUTCTime(applicableDerivation.getStartTime()) + " and " + DateUtils.formatTimestamp(applicableDerivation.getEndTime(), LoggingTimeZone.UTC_TIME) + "\n");
			}
			// Appended in list order, so the result is time-ordered only because the piece list is
			// chronological.
			dataSet.append(currentDataSet);
		}

		// The full piece list, raw pieces included, is recorded under the variable name.
		dataSet.addDerivationsApplied(variable.getVariableName(), applicableDerivations);

		return dataSet;
	}

	
	/**
	 * Retrieves a {@link DerivedData } instance according to the specified {@link Derivation}
	 * @param derivation the {@link Derivation} whose instance is to be created
	 * @return an instance of {@link DerivedData} according to {@link Derivation} Calculation method
	 * @throws DataAccessException exception indicating some problem
	 */
	private DerivedData getDerivedDataInstance(Derivation derivation) throws DataAccessException{
		
		DerivedData derivedData = null;
		
		try {
			// The class name is resolved relative to DERIVED_DATA_PACKAGE and needs an accessible
			// no-argument constructor. A new instance is created on every call. A class that is
			// not a DerivedData fails with ClassCastException, which is not wrapped.
			derivedData = (DerivedData)Class.forName(DERIVED_DATA_PACKAGE + "." + derivation.getClassName()).newInstance();
			return derivedData;
		} catch (InstantiationException e1) {
			throw new DataAccessException(DataAccessException.DERIVATION_ERROR,"InstantiationException" + e1.getLocalizedMessage());
		} catch (IllegalAccessException e1) {
			throw new DataAccessException(DataAccessException.DERIVATION_ERROR,"Illegal access" + e1.getLocalizedMessage());
		} catch (ClassNotFoundException e1) {
			throw new DataAccessException(DataAccessException.DERIVATION_ERROR,"Derivation Class Not Found" + e1.getLocalizedMessage());
		}
		
	}
	
	
	/**
	 * This method fills all the requests of an instance of {@link DerivedData}. <br>
	 * getClass of the argument must be the instantiable class to get the right {@link DataRequestSet}
	 * @param variable the variable for which the derivation is executed
	 * @param derivedData instance of {@link DerivedData} which requests are to be filled
	 * @throws DataAccessException  exception indicating some problem
	 */
	private void fillRequests(Variable variable, DerivedData derivedData) throws DataAccessException {
		
		// The request set is looked up by the concrete class, so passing an instance typed as a
		// superclass would not reach the right set.
		DataRequestSet requests = DataRequestSetFactory.getInstance(derivedData.getClass());
	
		Collection<DataRequest> dataRequests = requests.values();  

		for(DataRequest request : dataRequests){
			// Requests that already hold data are left untouched. That is why clearRequests must
			// run after each derivation.
			if(!request.isSet()){
				try{
					
					ArrayList<String> variableNames = new ArrayList<String>();
					variableNames.add(request.getVariableName());
					VariableSet variables = metaDataService.getVariablesWithNameInListofStrings(variableNames);
					
					// The name must resolve to exactly one variable. Zero or several matches fail
					// with code 6.
					if(variables.size()==1){
						((DataRequestImpl)request).setVariable(variables.getVariable(0));
					} else{
						throw new DataAccessException(DataAccessException.DATA_EXCEPTION, "Variable " + request.getVariableName() + " not found");
					}
					
					String methodName = request.getMethodName();
					// A request for the variable being derived itself is redirected to the raw
					// method, so the derivation does not re-enter derived retrieval for the same
					// variable. Only the two listed method names are supported; any other fails
					// with code 15.
					if (variable.getVariableName().equalsIgnoreCase(request.getVariableName())){
						// same variable which shall deliver the data for the derivation
						// TODO verify how to do this with virtual variables; avoid recursive call
						if(methodName.equals("getDataInTimeWindow")){
							methodName ="getRawDataInTimeWindow";			
						} else if(methodName.equals("getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval")){
							methodName ="getRawDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval";
						} else{
							throw new DataAccessException(DataAccessException.DERIVATION_ERROR,"Unexpected case for "+methodName+", please contact the BE/CO/DM section");
						}
					} 
					
					// getMethod only finds public methods, so the requested (and redirected raw)
					// methods must be public on TimeseriesDataService. They are invoked on this,
					// so this must be a TimeseriesDataService, otherwise IllegalArgumentException
					// surfaces as code 15.
					Method m = TimeseriesDataService.class.getMethod(methodName, request.getParameters());
					TimeseriesDataSetImpl dataSet = (TimeseriesDataSetImpl)m.invoke(this, request.getArguments());
					
					((DataRequestImpl)request).setDataSet(dataSet);
					
				}
				catch (SecurityException e){
					e.printStackTrace();
					throw new DataAccessException(DataAccessException.DERIVATION_ERROR,e.getMessage());
				}
				catch (NoSuchMethodException e){
					e.printStackTrace();
					throw new DataAccessException(DataAccessException.DERIVATION_ERROR,e.getMessage());
				}
				catch (IllegalArgumentException e){
					e.printStackTrace();
					throw new DataAccessException(DataAccessException.DERIVATION_ERROR,e.getMessage());
				}
				catch (IllegalAccessException e){
					e.printStackTrace(); 
					throw new DataAccessException(DataAccessException.DERIVATION_ERROR,e.getMessage());
				}
				catch (InvocationTargetException e) {
					// A DataAccessException thrown by the invoked method is rethrown unchanged,
					// keeping its own code. Anything else becomes code 15.
					if (e.getTargetException() instanceof DataAccessException)
						throw (DataAccessException)e.getTargetException();
					
					e.printStackTrace();
					throw new DataAccessException(DataAccessException.DERIVATION_ERROR,e.getMessage());
				}
			}
		}
	}
	
	/**
	 * This method clears all the requests of an instance of {@link DerivedData}. <br>
	 * getClass of the argument must be the instantiable class to get the right {@link DataRequestSet}
	 * @param derivedData instance of {@link DerivedData} which requests are to be cleared
	 * @throws DataAccessException exception indicating some problem
	 */
	private void clearRequests(DerivedData derivedData) throws DataAccessException{
		DataRequestSet requests = DataRequestSetFactory.getInstance(derivedData.getClass());
		// Drops the fetched data so the next derivation of the same class refetches instead of
		// reusing it.
		requests.clear();
	}
	
	/**
	 * Inserts in the current dataSet the derivations applied to each variable which needed derivation for the execution of a certain {@link DerivedData}
	 * @param derivedData the derivedData already executed to get the dataSet
	 * @param dataSet the dataSet to be completed with derivations applied
	 * 
	 */
	public void setAppliedDerivations(DerivedData derivedData, TimeseriesDataSet dataSet){

		// Each request must already hold a TimeseriesDataSetImpl, so this has to run after
		// fillRequests and before clearRequests.
		DataRequestSet requests = DataRequestSetFactory.getInstance(derivedData.getClass());
		Collection<DataRequest> dataRequests = requests.values();
		
		for (DataRequest dataRequest : dataRequests){
			// Copies every variable's applied pieces from the inputs into the result, so the
			// result also reports derivations applied to source variables.
			TreeMap<String, List<ApplicableDerivation>> derivationsAppliedToVariable = ((TimeseriesDataSetImpl) dataRequest.getDataSet()).getDerivationsApplied();
			if (derivationsAppliedToVariable != null) {
				Iterator<String> variableNamesWithDerivationsAppliedIt = derivationsAppliedToVariable.keySet().iterator();
				while (variableNamesWithDerivationsAppliedIt.hasNext()) {
					String variableWithDerivationApplied = variableNamesWithDerivationsAppliedIt.next();
					List<ApplicableDerivation> derivationsApplied = derivationsAppliedToVariable.get(variableWithDerivationApplied);
					((TimeseriesDataSetImpl) dataSet).addDerivationsApplied(variableWithDerivationApplied, derivationsApplied);
				}
			}
		}
	}
	
	/**
	 * This method does the whole process of getting a {@link DerivedData} instantiable object, fill its requests, execute the derivation and rebuild the resulting data.
	 * It returns the final {@link TimeseriesDataSet} which will be returned the the user.
	 * @param derivation The {@link Derivation} whose {@link DerivedData} will be executed
	 * @param variable Variable for which the data is requested
	 * @param startTime the start time for retrieving data  (inclusive)
	 * @param endTime the end time for fetching data (inclusive)
	 * @return the {@link TimeseriesDataSet} computed after calling the {@link Derivation} given ({@link DerivedData})
	 * @throws DataAccessException exception indicating some problem
	 */
	private TimeseriesDataSet getDataSetForDerivation(Derivation derivation, Variable variable, Timestamp startTime, Timestamp endTime)
			throws DataAccessException {

		TimeseriesDataSet dataSet = null;

		// get the derivedData instance for the given derivation
		DerivedData derivedData = getDerivedDataInstance(derivation);

		// The driving variable is resolved before initialize, from the derivation class itself.
		if (variable.isVirtual() && variable.getDrivingVariable() == null) {
			((VariableImpl) variable).setDrivingVariable(derivedData.getDrivingVariable(variable));
			//TODO: Check should set driving variable if getDrivingVariable returns null (throw exception?)
		}

		try {
			// initialize derivedDAta instance
			derivedData.initialize(variable, startTime, endTime);

			// fill required derivedData instance's requests
			fillRequests(variable, derivedData);
			// derive
			dataSet = derive(derivedData, 1);
			// make derivations applied accessible to the result dataSet
			setAppliedDerivations(derivedData, dataSet);
		} finally {
			// clear derivedData requests of fetched previous data, also after a failure
			clearRequests(derivedData);
		}
	
		return dataSet;
	}

	/**
	 * This method is in charge of calling the method derive of a {@link DerivedData} instance until the data is modified correctly.
	 * It handles the recursiveness of the derivation and the maximum number of tries set to avoid infinite loops.
	 * @param derivedData the {@link DerivedData} which will be executed
	 * @param iteration used for setting the maximum iterations allowed
	 * @return the resulting {@link TimeseriesDataSet} returned after the iteration number(iteration) call to the derive() method of the {@link DerivedData} 
	 * @throws DataAccessException exception indicating some problem
	 */
	private TimeseriesDataSet derive(DerivedData derivedData, int iteration) throws DataAccessException {
		
		// Attempts 1 to 3 are allowed. A fourth request for new data fails with code 7.
		if (iteration>3)
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "The maximum number of derivations has been reached3");

		try {
			return derivedData.derive(iteration);
		} catch (NewDataRequestedException e) {
			// The derivation signals that it needs new data by throwing. It is retried with the
			// next iteration number.
			return derive(derivedData, iteration + 1); //recursive derivation call
		}
	}
	
	
	/**
	 * This method, basing on a set of Variable (which can be virtual or not), returns a new Variable set where the virtual variables have been changed by their driving variables. <br>
	 * In practice it filters all the virtual data out but leaving their driving variables which are not virtual. This filtered out virtual variables are not included in the resulting set.
	 * @param variables the set of variables whose data is requested
	 * @return {@link VariableSet} with the driving variables instead the virtual ones
	 * @throws DataAccessException exception indicating some problem
	 */
	protected VariableSet replaceVirtualVariablesByDriving(VariableSet variables) throws DataAccessException{
		
		// Filter virtual variables out
		VariableSetImpl variablesFiltered = new VariableSetImpl();
		
		// Auxiliar parameters
		DerivedData derivedData;
		ArrayList<String> drivingVariableNames = new ArrayList<String>();

		for(Variable variable : variables){
			if(!variable.isVirtual()){
				variablesFiltered.addVariable(variable);
			} else {
				
				// Set derivations to the Variable object
				if(!variable.areDerivationsSet()){
					metaDataService.setVariableDerivations(variable);
				}
				
				// Obtain the DerivedData object
				derivedData = getDerivedDataInstance(variable.getDerivations().iterator().next()); 
				//This takes the class instance from the first derivation. For the drivingVariable is enough as it can't change between different derivations
				//TODO: Check should set driving variable if getDrivingVariable returns null (throw exception?)
				if (variable.getDrivingVariable() == null)
					((VariableImpl) variable).setDrivingVariable(derivedData.getDrivingVariable(variable));
				
				// Insert the new driving variables names out
				drivingVariableNames.add(variable.getDrivingVariable());
			}
		}
		
		// All driving variables are fetched in one lookup. Non-virtual inputs keep their order,
		// and drivers are added after them.
		if(drivingVariableNames.size()>0){
			VariableSet drivingVariables = metaDataService.getVariablesWithNameInListofStrings(drivingVariableNames);
			for (Variable drivingVariable : drivingVariables) {
				if (drivingVariable.isVirtual()) {
					// Driving variables must themselves be non-virtual; a virtual one fails with
					// code 15.
					throw new DataAccessException(DataAccessException.DERIVATION_ERROR,"Not expecting a virtual variable here!!! But Found: " + drivingVariable.getVariableName());
				}
				variablesFiltered.addVariable(drivingVariable);
			}
		}
		
		return variablesFiltered;
	}
	
	/** 
	 * This method sets the driving variable of a virtual variable.
	 * If it is already set, nothing is done.
	 * @param variable Variable object whose drivingVariable value is to be set
	 * 
	 */
	public void setDrivingVariable(Variable variable){
		
		// Auxiliar variable
		DerivedData derivedData;

		// Only virtual variables without a driving variable are changed. Calling this again is a
		// no-op.
		if (variable.isVirtual() && variable.getDrivingVariable() == null) {
			
			// Set derivations to the Variable object
			if(!variable.areDerivationsSet()){
				metaDataService.setVariableDerivations(variable);
			}
			
			// Create a DerivedData instance from the first of its Derivations
			derivedData = getDerivedDataInstance(variable.getDerivations().iterator().next());
			((VariableImpl) variable).setDrivingVariable(derivedData.getDrivingVariable(variable));
		}
	}
	
	/**
	 * Modifies the derivation selection to the given selection.
	 * null values are ignored and the selection is kept as before
	 * @param derivationSelection the new derivation selection
	 */
	public void setDerivationSelection(DerivationSelection derivationSelection){
		
		// Null is ignored, so the selection can never be reset to null.
		if(derivationSelection != null){
			this.derivationSelection = derivationSelection;
		}
	}
	
	/**
	 * Modifies the derivation time (default null) to the given time.
	 * null values are ignored and the derivation time is kept as before
	 * @param derivationTime the new derivation time
	 */
	public void setDerivationTime(Timestamp derivationTime){
		// Null is ignored, so once set, the derivation time cannot be cleared through this setter.
		if (derivationTime!=null){
			this.derivationTime=derivationTime;
		}
	}

	
}
