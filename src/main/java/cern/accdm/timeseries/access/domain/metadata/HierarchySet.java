package cern.accdm.timeseries.access.domain.metadata;

import java.util.Set;
import java.util.SortedSet;

/**
 * Several lookups here return null, not an empty set, when nothing is found, so callers must check
 * for null. Child positions used by getChildHierarchy and getIndexOfChildHierarchy are relative to
 * one parent. The sorted sets are ordered by node path.
 */
public interface HierarchySet {
	
	/**
	 * Retrieves all children Hierarchies that belong to branch of the given parent Hierarchy.
	 * 
	 * @param hierarchy
	 * @return A sorted Set (A SortedSet according to the NODE_PATH) of child hierarchies or null if there are no children. 
	 */
	public SortedSet<Hierarchy> getChildHierarchies(Hierarchy hierarchy);
	
	/**
	 * Retrieves the parent hierarchy of the given child Hierarchy.
	 * @param childHierarchy
	 */
	public Hierarchy getParentHierarchy(Hierarchy childHierarchy);
	
	/**
	 * Returns the child hierarchy of the given parent Hierarchy at the specified position/index.
	 * @param parentHierarchy
	 * @param index
	 */
	public Hierarchy getChildHierarchy(Hierarchy parentHierarchy, int index);
	
	/**
	 * Returns the total number of children of the given parent Hierarchy.
	 * @param parentHierarchy
	 */
	public int getChildHierarchyCount(Hierarchy parentHierarchy);
	
	/**
	 * Returns the index of the given child Hierarchy among children of the given parent Hierarchy
	 * @param parentHierarchy
	 * @param childHierarchy
	 */
	public int getIndexOfChildHierarchy(Hierarchy parentHierarchy, Hierarchy childHierarchy);
	
	/**
	 * Returns the whole number of Hierarchies at difference levels, starting from 1.
	 */
	public int getHierarchyCount();
	
	
	/**
	 * Returns all hierarchies at all levels from 1..N sorted according to the NODE_PATH
	 * @return A sorted Set (A SortedSet according to the NODE_PATH) of Hierarchies or null if there are no hierarchies available.  
	 */
	public SortedSet<Hierarchy> getAllHierachies();
	
	/**
	 * Returns all available hierarchy levels  
	 * @return A Set of Integer values representing the levels or null if there are no hierarchy levels found.
	 */
	public Set<Integer> getHierachyLevels();	
	
	/**
	 * Returns all the available hierarchies at the given level.
	 * @param level
	 */
	public SortedSet<Hierarchy> getHierachies(int level);
	
	
	/**
	 * Add a Hierarchy to the Set. The hierarchy level is determined from the Hierarchy object itself.
	 * @param hierarchy
	 */
	public void addHierarchy(Hierarchy hierarchy);
	
}
