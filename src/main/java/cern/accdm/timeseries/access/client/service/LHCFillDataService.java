package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.client.config.ClientUtils;
import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.filldata.LHCFillSet;
import cern.accdm.timeseries.access.service.ClientFillDataController;

import java.sql.Timestamp;

/**
 * Every query is delegated unchanged to the ClientFillDataController located through
 * ServiceLocator. This class adds no filtering or caching of its own.
 */
public class LHCFillDataService {
	
	public LHCFillDataService(String appName, String userName) {
		// The instance keeps no state. The names are only passed to ClientUtils.
		ClientUtils.setAppAndUsr(appName, userName);
	}
	
	private ClientFillDataController getFillController() {
		// The controller is looked up on every call rather than held in a field.
		return ServiceLocator.getService(ClientFillDataController.class);
	}

	/**
	 * This method returns the active fill (or not active but dumped on the DB).
	 * Starting time of the fill should be before the moment the method is called
	 * Ending time of the fill should be after the moment the method is called (if it has ended)
	 *  or null if it hasn't ended
	 * @return the last fill and beamModes started and ACTIVE at the moment of calling the method or null if no fill is found
	 */
	public LHCFill getCurrentLHCFillAndBeamModes() {
		// The controller's result is returned as is, including null when no fill is found.
		return getFillController().getLastLHCFill();
	}
	
	/**
	 * This function retrieves the fills overlapping the interval, plus those which start and end before endTime and after startTime, respectively; 
	 * it can be used to ensure which fill number was active during a certain time window<br>
	 * Starting time of the retrieved fills should be before the endTime
	 * Ending time of the retrieved fills should be after the startTime
	 * For a fill to be retrieve, at least one beam mode value should be not null in the interval <br>
	 * For last retrieved fill, null endTime could mean that this fill is the current one
	 * @param startTime the start of the fill search interval (inclusive)
	 * @param endTime the end of the fill search interval (inclusive)
     * @return a set with all the fills, with their beamModes, started before endTime and ended after startTime
     */
	public LHCFillSet getLHCFillsAndBeamModesInTimeWindow(Timestamp startTime, Timestamp endTime) {
		// Both bounds are passed to the controller unchanged.
		return getFillController().getLHCFills(startTime, endTime);
	}

	/**
	 * This method is similar to getLHCFillsAndBeamModesInTimeWindow but provides only fills with at least one of the beamModes given in the last argument <br>
	 * @param startTime the start of the fill search interval (inclusive)
	 * @param endTime the end of the fill search interval (inclusive)
	 * @param beamModes the beamModes filter to be applied when retrieving the fills 
	 * @return a set with all the fills, with their beamModes, started before endTime and ended after startTime and having defined at least one beamModes in the list
	 */
	public LHCFillSet getLHCFillsAndBeamModesInTimeWindowContainingBeamModes(Timestamp startTime, Timestamp endTime, BeamModeValue[] beamModes) {
		// The beamModes array is passed on as given, not copied, so changes to it made during the
		// call are visible to the controller.
		return getFillController().getLHCFillsFiltered(startTime, endTime, beamModes);
	}
	
	/**
	 * Returns an ended LHC fill.<br> 
	 * This fill does not necessary end the moment the method is called, but it can be the last which had at least one beam mode value not null<br>
	 * @return the last lhc fill and beamModes completed before the moment the method is called. 
	 */
	public LHCFill getLastCompletedLHCFillAndBeamModes() {	
		// The result is passed through unchanged; this fill may have ended before the call.
		return getFillController().getLastCompletedLHCFill();
	}
	
	/**
	 * Returns an LHC fill which has that fill number <br>
	 * @param fillNumber the fill number to be retrieved from DB
	 * @return the lhc fill with its beamModes and return null if a fill with that number is not found
	 */
	public LHCFill getLHCFillAndBeamModesByFillNumber(int fillNumber) {
		// The fill is looked up by number; when no fill has that number the controller's null is
		// returned.
		return getFillController().getLHCFill(fillNumber);
	}
	
	
	/**
	 * This method retrieves all the fills having at least one non null beam mode
	 * per beam, in the requested interval, in an unordered set and not filling the beam modes 
	 * periods for each fill. <br>
	 * The function retrieves the fills overlapping the interval, ending after the start of the interval and starting before the end of the interval;
	 * it can be used to ensure which fill number was active during a certain time window<br>
	 * Starting time of the retrieved fills should be before the endTime
	 * Ending time of the retrieved fills should be after the startTime
	 * For a fill to be retrieve, at least one beam mode value should be not null in the interval <br>
	 * @param startTime the start of the fill search interval (inclusive)
	 * @param endTime the end of the fill search interval (inclusive)
	 * @return the unordered set of fills with beam mode periods unassigned to them
	 */
	public LHCFillSet getLHCFillsInTimeWindow (Timestamp startTime, Timestamp endTime) {
		// Only fills are returned, without their beam mode periods; use
		// getLHCFillsAndBeamModesInTimeWindow when the periods are needed.
		return getFillController().getLHCFillsOnly(startTime, endTime);
	}
	
	
	/**
	 * Similar to getLHCFillsInTimeWindow but this method retrieves fills
	 * having beam mode values not null belonging to beamModes
	 * per beam, in the requested interval, 
	 * @param startTime the start of the fill search interval (inclusive)
	 * @param endTime the end of the fill search interval (inclusive)
	 * @param beamModes the beam modes array (only beam mode value is required)
	 *
	 * @return the unordered set of fills
	 *
	 */
	public LHCFillSet getLHCFillsInTimeWindowContainingBeamModes (Timestamp startTime, Timestamp endTime, BeamModeValue[] beamModes) {
		// Like line 740, restricted to fills with at least one of the given beam modes; the array
		// is passed on as given.
		return getFillController().getLHCFillsOnlyFiltered(startTime, endTime, beamModes);
	}
	
}
