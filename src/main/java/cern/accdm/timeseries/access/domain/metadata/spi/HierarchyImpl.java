/*
 * Holds one node of a hierarchy tree: its path, description, hierarchy name, its own ID, its
 * parent's ID and its depth. Instances order by node path alone, and that order is how the sorted
 * sets in HierarchySetImpl arrange them and drop duplicates.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.Hierarchy;

import java.io.Serializable;

/**
 * Hierarchy POJO
 */
public class HierarchyImpl implements Serializable, Cloneable, Hierarchy, Comparable<Hierarchy>{
    
    private static final long serialVersionUID = -3189661961765755673L;
    
    private String nodePath;
    
    private String description;
    
    private String hierarchyName;
    
    private long hierarchyID;

    /**
     * A parent is linked by ID only; HierarchySetImpl finds it by matching this value against the
     * hierarchyID of nodes one level up.
     */
    private long parentID;
    
    /**
     * Depth in the tree: HierarchySetImpl looks for the parent at nodeLevel - 1 and for the
     * children at nodeLevel + 1.
     */
    private int nodeLevel;

    public HierarchyImpl(String nodePath, String description, String hierarchyName, long hierarchyID, long parentID, int nodeLevel){
        this.nodePath = nodePath;
        this.description = description;
        this.hierarchyName = hierarchyName;
        this.hierarchyID = hierarchyID;
        this.parentID = parentID;
        this.nodeLevel = nodeLevel;
    }

    @Override
    public int compareTo(Hierarchy hier) {
        // Only nodePath is compared, so two nodes with equal paths compare as 0 and a TreeSet
        // keeps just the first one; a null path on either side throws NullPointerException.
        return nodePath.compareTo(hier.getNodePath());
    }
    
    /**
     * Builds a node that has only a path; every other field keeps its default (null or 0).
     * String.replaceAll treats nodeDelimiter as a regular expression, so a delimiter such as '.'
     * matches every character unless it is escaped; each match becomes NODE_PATH_DELIMITER.
     */
    public HierarchyImpl(String nodePath, String nodeDelimiter) {
        this.nodePath = nodePath.replaceAll(nodeDelimiter, NODE_PATH_DELIMITER);
    }

    public HierarchyImpl(){
    }

    @Override
    public String getNodePath(){
        return nodePath;
    }

    @Override
    public void setNodePath(String nodePath){
        this.nodePath = nodePath;
    }

    @Override
    public void setDescription(String description){
        this.description = description;
    }

    @Override
    public String getDescription(){
        return description;
    }

    @Override
    public void setParentID(long parentID){
        this.parentID = parentID;
    }

    @Override
    public long getParentID(){
        return parentID;
    }

    @Override
    public void setHierarchyID(long hierarchyID){
        this.hierarchyID = hierarchyID;
    }

    @Override
    public long getHierarchyID(){
        return hierarchyID;
    }

    @Override
    public void setHierarchyName(String hierarchyName){
        this.hierarchyName = hierarchyName;
    }

    @Override
    public String getHierarchyName(){
        return hierarchyName;
    }

    @Override
    public int getNodeLevel(){
        return nodeLevel;
    }

    @Override
    public void setNodeLevel(int nodeLevel){
        this.nodeLevel = nodeLevel;
    }
    
    @Override
    public String toString() {
        // Shows only the hierarchy name, which is null for nodes made by the path-only or the
        // empty constructor until setHierarchyName is called.
        return this.hierarchyName;
    }
}
