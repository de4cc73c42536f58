package cern.accdm.timeseries.access.domain.metadata;

/**
 * This interface represents the structure of signal categories.
 * Hierarchies are arranged by levels and have a tree structure.
 * 
 * */
public interface Hierarchy  {
	/**
	 * Separates node names within a node path, e.g. "A->B->C" for a node at level 3.
	 */
	public static final String NODE_PATH_DELIMITER="->";
	public String getNodePath();
	public void setNodePath(String nodePath);
	public void setDescription(String description);
	public String getDescription();
	public void setParentID(long parentId);
	public long getParentID();
	
	public void setHierarchyID(long hierarchyId);
	public long getHierarchyID();
	public void setHierarchyName(String hierarchyName);
	public String getHierarchyName();
	public int getNodeLevel();
	public void setNodeLevel(int nodeLevel);
	
	@Override
	public String toString();
	
}
