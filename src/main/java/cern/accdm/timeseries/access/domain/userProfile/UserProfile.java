/*
 * Declares the contract for a user's identity, group membership and saved query, chart and output
 * settings. Most settings come as a getter and setter pair, with the state held by
 * implementations. Some pairs use differing types, so callers must use the matching setter.
 */
package cern.accdm.timeseries.access.domain.userProfile;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.datasource.DatasourcePreferences;

import java.sql.Timestamp;
import java.util.ArrayList;

public interface UserProfile {

  /**
   * User identifier.
   */
  String getUserName();

  /**
   * Set user identifier.
   */
  void setUserName(String userName);

  /**
   * User full name
   */
  String getFullName();

  /**
   * Set user full name
   */
  void setFullName(String fullName);

  /**
   * User email
   */
  String getEmail();

  /**
   * Set user email
   */
  void setEmail(String email);

  /**
   * Returns DataLocationPreferences, which setDataLocationPreferences accepts; the setter below
   * takes DatasourcePreferences instead.
   */
  DataLocationPreferences getDatasourcePreferences();

  void setDatasourcePreferences(DatasourcePreferences datasourcePreferences);

  void setDataLocationPreferences(DataLocationPreferences dataLocationPreferences);

  boolean areChartsAutomaticallyTiled();

  void setChartsAutomaticallyTiled(boolean chartsAutomaticallyTiled);

  /**
   * Set user groups.
   */
  void setGroups(String[] groups);

  /**
   * Get user groups.
   */
  String[] getGroups();

  /**
   * User belongs to any of provided groups.
   */
  boolean belongsToGroup(String groups);

  void setOverwriteCharts(boolean overwriteCharts);

  /**
   * Reads the value set by setOverwriteCharts.
   */
  boolean getOverwriteCharts();

  /**
   * User is guest
   */
  boolean isGuest();

  String getSelectionMode();

  void setSelectionMode(String selectionMode);

  /**
   * The before and after amounts are plain ints, read together with the unit strings from
   * getBeforeUnit and getAfterUnit.
   */
  int getBeforeValue();

  void setBeforeValue(int beforeValue);

  int getAfterValue();

  void setAfterValue(int afterValue);

  String getBeforeUnit();

  void setBeforeUnit(String beforeUnit);

  String getAfterUnit();

  void setAfterUnit(String afterUnit);

  void setLoggingTimeZone(LoggingTimeZone loggingTimeZone);

  LoggingTimeZone getLoggingTimeZone();

  boolean getMultipleAxis();

  void setMultipleAxis(boolean multipleAxis);

  boolean isLogarithmicScale();

  void setLogarithmicScale(boolean logarithmicScale);

  boolean useSubSelection();

  void setSubSelection(boolean subSelection);

  /**
   * String representation of UserProfile
   */
  String toString();

  /**
   * Selection mode and derivation time are set separately, so callers wanting both must call both
   * setters.
   */
  DerivationSelection getDerivationSelection();
  void setDerivationSelection(DerivationSelection derivationSelection); 
  Timestamp getDerivationTime();
  void setDerivationTime(Timestamp dTime);

  void setUnixTimeFormat(boolean bool);
  boolean isUnixTimeFormat();
  
  /**
   * Uses the ArrayList type in both the getter and the setter, so implementations cannot take
   * other List types.
   */
  ArrayList<Boolean> getStatisticsColumnDisplay();
  public void setStatisticsColumnDisplay(ArrayList<Boolean> _list);
  
  /**
   * Chart type and theme are ints here, while the chart axis mode is a String.
   */
  int getChartTypePreference();
  void setChartTypePreference(int _chartTypePreference);
  
  String getChartAxisMode();
  void setChartAxisMode(String _chartAxisMode);

  /**
   * Uses a boolean array of a size fixed by implementations.
   */
  boolean[] getFundamentalBrowserPreferences();
  void setFundamentalBrowserPreferences(boolean[] _fundamentalBrowserPreferences);
	
	String getFileFormat();
	void setFileFormat(String fileFormat);
	
	int getChartThemeId();
	void setChartThemeId(int id);

}
