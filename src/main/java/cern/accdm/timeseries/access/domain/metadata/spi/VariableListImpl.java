package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.util.TimestampFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named list of variables with read or write rights per group. groupPrivileges is a Hashtable,
 * so a null group name throws NullPointerException on put and on lookup.
 */
public class VariableListImpl implements Serializable, Cloneable, VariableList {

	private static final long serialVersionUID = -5105673288688739024L;
	/**
	 * The time of the query.
	 */
	private Timestamp stamp;
	/**
	 * The id of the query.
	 */
	private int variableListId;
	/**
	 * A description of the query needed by the client.
	 */
	private String description;
	/**
	 * The name of the query.
	 */
	private String variableListName;
	/**
	 * The name of the user.
	 */
	private String userName;
	/**
	 * Visible to the public.
	 */
	private boolean visibleToPublic;
	/**
	 * Who can manipulate the profile
	 */
	private Hashtable<String,Boolean> groupPrivileges = null;

	/**
	 * Constructor.
	 * 
	 * @param stamp -
	 *            time stamp.
	 * @param variableListId -
	 *            list id.
	 * @param description -
	 *            description of the list.
	 * @param variableListName -
	 *            name of the list.
	 * @param userName -
	 *            name of the user.
	 * @param visibleToPublic -
	 *            whether the list is visible to the public.
	 */
	public VariableListImpl(Timestamp stamp, int variableListId,
			String description, String variableListName, String userName, boolean visibleToPublic) {

		this.stamp = stamp;
		this.variableListId = variableListId;
		this.description = description;
		this.variableListName = variableListName;
		this.userName = userName;
		this.visibleToPublic = visibleToPublic;
		this.groupPrivileges = new Hashtable<String,Boolean>();
	}

	/**
	 * Constructor; the stamp is set to the current time and the list is not
	 * visible to the public.
	 * 
	 * @param variableListId -
	 *            list id.
	 * @param description -
	 *            description of the list.
	 * @param variableListName -
	 *            name of the list.
	 */
	public VariableListImpl(int variableListId, String description,
			String variableListName) {

		// This constructor leaves userName null.
		this.stamp = TimestampFactory.getCurrentTime();
		this.variableListId = variableListId;
		this.description = description;
		this.variableListName = variableListName;
		this.visibleToPublic=false;
		this.groupPrivileges = new Hashtable<String, Boolean>();
	}

	
	/**
	 * Returns the stamp of this parameter profile.
	 * 
	 * @return stamp.
	 */
	@Override
	public String getStamp() {
		// A null stamp is reported as an empty string, which setStamp turns back into null.
		if (stamp != null) {
			return stamp.toString();
		} else {
			return "";
		}
	}

	
	/**
	 * Set the stamp of this parameter profile.
	 * 
	 * @param stamp
	 *            time stamp.
	 */
	@Override
	public void setStamp(String stamp) {
		if ((stamp == null) || (stamp.equals(""))) {
			this.stamp = null;
		} else {
			// Expects the format yyyy-[m]m-[d]d hh:mm:ss[.f...], which Timestamp.toString also
			// produces, so getStamp output round-trips. Any other text throws
			// IllegalArgumentException.
			this.stamp = Timestamp.valueOf(stamp);
		}
	}

	
	/**
	 * Returns the profile id of this parameter profile.
	 * 
	 * @return profile id.
	 */
	@Override
	public int getVariableListId() {
		return variableListId;
	}

	
	/**
	 * Sets the profile id of this parameter profile.
	 * 
	 * @param profileID
	 */
	@Override
	public void setVariableListId(int profileID) {
		this.variableListId = profileID;
	}

	
	/**
	 * Returns the description of this parameter profile.
	 * 
	 * @return description.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	
	/**
	 * Sets the description of this parameter profile.
	 * 
	 * @param description
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	
	/**
	 * Returns the profile name of this parameter profile.
	 * 
	 * @return profile name.
	 */
	@Override
	public String getVariableListName() {
		return variableListName;
	}

	
	/**
	 * Sets the profile name of this parameter profile.
	 * 
	 * @param profileName
	 */
	@Override
	public void setVariableListName(String profileName) {
		this.variableListName = profileName;
	}

	
	/**
	 * @return user name.
	 */
	@Override
	public String getUserName() {
		return userName;
	}

	
	/**
	 * Sets the user name.
	 * 
	 * @param userName
	 */
	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	
	/**
	 * Returns the parameter profile name to identify this parameter profile.
	 * 
	 * @return name.
	 */
	@Override
	public String toString() {
		return variableListName;
	}

	
	/**
	 * Returns if the variable list is visible to the public.
	 * 
	 * @return true if its visible to the public.
	 */
	@Override
	public boolean isVisibleToPublic() {
		return this.visibleToPublic;
	}

	
	/**
	 * Sets if the variable list is visible to the public.
	 * 
	 * @param visible
	 */
	@Override
	public void setVisibleToPublic(boolean visible) {
		this.visibleToPublic = visible;
	}

	
	/**
	 * Adds a group with the given rights, replacing any existing entry
	 * @param group
	 * @param writable
	 */
	public void addGroupPrivilege(String group, boolean writable) {
		// Same effect as addGroup.
		this.groupPrivileges.put(group, writable);		
	}
	
	
	
	/**
	 * Tells if a group has or not editing rights for the profile 
	 * @param group
	 * @return true if the group is known and may edit the profile
	 */
	@Override
	public boolean hasGroupWritingPermissions(String group) {
		// Unknown groups and read-only groups both give false.
		if (this.groupPrivileges.containsKey(group)){
			return this.groupPrivileges.get(group);
		}else {
			return false;
		}
	}


	/**
	 * List of strings with all the groups who can see the parameter profile
	 * @return the group names
	 */
	@Override
	public String[] getGroups() {
		// Returns every known group, readable or writable. The order follows Hashtable iteration
		// and is unspecified.
		return this.groupPrivileges.keySet().toArray(new String[0]);
	}
	
	
	
	/**
	 * List of strings with the groups who can see but not edit the parameter profile
	 * @return the read-only group names
	 */
	@Override
	public Vector<String> getReadingGroups() {
		
		Vector<String> readingGroups = new Vector<String>();
		
		// Each getGroups call builds a new array. The indices stay aligned only while the map is
		// unchanged during the loop.
		for (int i =0; i< this.getGroups().length;i++){
			if (! this.hasGroupWritingPermissions(this.getGroups()[i])){
				readingGroups.add(this.getGroups()[i]);
			}
		}
		
		return readingGroups;
	}
	
	/**
	 * List of strings with all the groups who can edit the parameter profile
	 * @return the writing group names
	 */
	@Override
	public Vector<String> getWritingGroups() {
		
		Vector<String> writingGroups = new Vector<String>();
		
		for (int i =0; i< this.getGroups().length;i++){
			if (this.hasGroupWritingPermissions(this.getGroups()[i])){
				writingGroups.add(this.getGroups()[i]);
			}
		}
		
		return writingGroups;
	}

	
	/**
	 * Adds a group with the given writing permission, replacing any existing entry.
	 * @param name
	 * @param bWritingIsAllowed
	 */
	@Override
	public void addGroup(String name, boolean bWritingIsAllowed) {
		this.groupPrivileges.put(name, bWritingIsAllowed);
	}
	
	
	/**
	 * Removes a group.
	 * @param name
	 */
	@Override
	public void removeGroup(String name) {
		
		this.groupPrivileges.remove(name);
		
	}
	
}
