/*
 * Holds one string value per UserPreferences key in a Hashtable, filled at construction with each
 * key's default. getUserPreference returns that default until putUserPreference replaces it.
 */
package cern.accdm.timeseries.access.domain.userProfile.spi;

import cern.accdm.timeseries.access.domain.userProfile.UserPreferences;

import java.io.Serializable;
import java.util.Hashtable;

public class UserPreferencesImpl implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	private Hashtable<UserPreferences, String> userPreferences;
	
	public UserPreferencesImpl(){
		userPreferences = new Hashtable<UserPreferences, String>();
		fillDefaultPreferences();
	}
	
	public String getUserPreference(UserPreferences userPref) {
		return userPreferences.get(userPref);
	}
	
	/**
	 * Hashtable throws NullPointerException on a null key or value.
	 */
	public void putUserPreference(UserPreferences userPref, String value) {
		userPreferences.put(userPref, value);
	}
	
	private void fillDefaultPreferences(){
		for(int i=0 ; i< UserPreferences.values().length ; i++){
			putUserPreference(UserPreferences.values()[i], UserPreferences.values()[i].getDefaultValue());
		}
	}

}
