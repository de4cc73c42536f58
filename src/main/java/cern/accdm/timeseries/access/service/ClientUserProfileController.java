package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.theme.ChartTheme;
import cern.accdm.timeseries.access.domain.theme.ChartThemeSet;
import cern.accdm.timeseries.access.domain.userProfile.UserProfile;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

/**
 * Business interface for querying user profile information.
 */
public interface ClientUserProfileController extends BusinessService
{

    /* User Profile */

    /**
     * Used to insert/update the user profile data based on multiple input parameters.  In case the user is not existing, the
     * data is inserted, in case there is data for the user  profileId then the information is updated.
     * @param userName  The logged on user.
     * @param firstName  The user's first name.
     * @param lastName  The user's last name.
     * @param email  The user's e-mail address.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    void logUserProfile(String userName, String firstName, String lastName, String email) throws DataAccessException;

    /**
     * Used to query for the user profile data based on multiple input parameters.
     * @param userName  The logged on user.
     * @param firstName  The user's first name.
     * @param lastName  The user's last name.
     * @param email  The user's e-mail address.
     * @return The user's profile.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    UserProfile queryUserProfile(String userName, String firstName, String lastName, String email) throws DataAccessException;

    /**
     * Used to query for the user profile data based on user name and profile id
     * @param userName  The logged on user.
     * @param profileId  The user's profile Id.
     * @return The user's data in a Profile object.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    UserProfile queryUserProfile(String userName, int profileId) throws DataAccessException;

    /**
     * Gets the groups that a user belongs to
     * @param userName  The user name to query.
     * @return The list of the group names that the user belongs to.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    String[] getGroups(String userName) throws DataAccessException;

    /**
     * Modifies the user information.
     * @param userProfile  The UserProfile object to be inserted.
     * @return The id of the corresponding database record.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int updateUserProfile(UserProfile userProfile) throws DataAccessException;

    /**
     * Updates the preferences of the user.
     * @param userProfile  The UserProfile object to be inserted.
     * @return The id of the corresponding database record.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int updateUserPreferences(UserProfile userProfile) throws DataAccessException;

    /**
     * Stores the user preferences for the plot GUI.
     * @param preferences  The preferences to store.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    void logUserPreferences(String preferences) throws DataAccessException;

    /**
     * Obtains user preferences for the plot GUI.
     * @param userName  The user's logged on name
     * @return All the chart themes belonging to the user.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    ChartThemeSet queryChartThemes(String userName) throws DataAccessException;

    /**
     * Stores a chart theme for a given user.
     * @param userName  The user's logged on name.
     * @param chartTheme  The ChartTheme object to store.
     * @return The id of the chart theme record in the database.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int insertChartTheme(String userName, ChartTheme chartTheme) throws DataAccessException;

    /**
     * Updates a chart theme for a given user.
     * @param userName  The user name of the chart theme owner.
     * @param chartTheme  The chart theme to update.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    void updateChartTheme(String userName, ChartTheme chartTheme) throws DataAccessException;

    /**
     * Obtains the marker type given a marker Id.
     * @param markerId  The marker Id.
     * @return The marker type e.g. FILLED CIRCLE.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    String queryMarkerType(int markerId) throws DataAccessException;

    /**
     * Obtains the marker Id given a marker type.
     * @param markerType  The marker type e.g. FILLED CIRCLE.
     * @return The marker Id.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int queryMarkerId(String markerType) throws DataAccessException;

}
