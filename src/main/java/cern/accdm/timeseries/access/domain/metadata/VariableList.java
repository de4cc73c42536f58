/*
 * A named list of variables owned by a user, with an id, a description and a stamp, plus access
 * settings: a public visibility flag and the groups allowed to read or write it.
 */
package cern.accdm.timeseries.access.domain.metadata;

import java.util.Vector;

public interface VariableList {
	
	public void setStamp(String stamp);
	public String getStamp();
	
	public void setVariableListId(int variableListId);
	public int getVariableListId();
	 
	public void setDescription(String description);
	public String getDescription();
	public void setVariableListName(String variableListName);
	public String getVariableListName();
	public void setUserName(String userName);
	public String getUserName();
	@Override
	public String toString();
	public boolean isVisibleToPublic();
	public void setVisibleToPublic(boolean visibleToPublic);
	public boolean hasGroupWritingPermissions(String groupName);
	public String[] getGroups();
	public Vector<String> getReadingGroups();
	public Vector<String> getWritingGroups();
	/**
	 * The boolean says whether the group is granted write permission; removeGroup takes only the
	 * group name.
	 */
	public void addGroup(String groupName, boolean writePermissionsGranted);
	public void removeGroup(String groupName);
}
