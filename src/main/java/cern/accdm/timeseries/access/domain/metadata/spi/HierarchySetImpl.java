/*
 * Groups hierarchy nodes by depth and answers tree queries over them without storing explicit
 * links. Each level maps to a set sorted by the nodes' natural order, which for HierarchyImpl is
 * the node path. A parent is found by scanning level n-1 for a matching ID, and children by
 * scanning level n+1 for a matching parent ID. The child index and child count queries all rebuild
 * the child set through getChildHierarchies, so they share its path order.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.Hierarchy;
import cern.accdm.timeseries.access.domain.metadata.HierarchySet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default Implementation of a HierarchySet
 */
public class HierarchySetImpl implements Serializable, Cloneable, HierarchySet {

    /**
     * The TreeMap keeps levels in ascending order; each value is the live set that addHierarchy
     * keeps adding to.
     */
    private Map<Integer, SortedSet<Hierarchy>> hierarchies = new TreeMap<Integer, SortedSet<Hierarchy>>();

    private static final long serialVersionUID = 209771934267224093L;

    protected static final Log LOGGER = LogFactory.getLog(HierarchySetImpl.class);

    public HierarchySetImpl(){

    }
    
    @Override
    public Hierarchy getParentHierarchy(Hierarchy hierarchy) {
        Hierarchy parentHier = null;
        // The parent lookup is a linear scan of the level above for hierarchyID == parentID. For
        // example, a node at level 3 with parentID 42 is checked against the level-2 nodes, and
        // null is returned if level 2 is absent or holds no ID 42.
        Integer parentNodeLevel = hierarchy.getNodeLevel() - 1;
        long parentID = hierarchy.getParentID();
        Hierarchy hier = null;

        if(hierarchies.containsKey(parentNodeLevel)){
            Iterator<Hierarchy> itrHiers = hierarchies.get(parentNodeLevel).iterator();
            boolean found = false;
            while(itrHiers.hasNext() && !found){
                hier = itrHiers.next();
                if(hier.getHierarchyID() == parentID){
                    parentHier = hier;
                    found = true;
                }
            }
        }

        return parentHier;
    }

    @Override
    public SortedSet<Hierarchy> getChildHierarchies(Hierarchy hierarchy) {
        // A new set is built on every call, so callers can change it without touching the stored
        // levels; it is empty, not null, when there are no children.
        SortedSet<Hierarchy> childHiers = new TreeSet<Hierarchy>();
        Integer childNodeLevel = hierarchy.getNodeLevel() + 1;
        long hierarchyID = hierarchy.getHierarchyID();
        Hierarchy hier = null;

        if(hierarchies.containsKey(childNodeLevel)){
            Iterator<Hierarchy> itrHiers = hierarchies.get(childNodeLevel).iterator();
            while(itrHiers.hasNext()){
                hier = itrHiers.next();
                // Children are matched by parent ID only, so a node at the next level that points
                // to this ID is included whatever its path.
                if(hier.getParentID() == hierarchyID){
                    childHiers.add(hier);
                }
            }
        }

        return childHiers;
    }

    /**
     * Returns the total number of Hierarchies over all levels
     * @return the number of Hierarchies
     */
    @Override
    public int getHierarchyCount() {
        // Sums the size of each level, so the total can exceed getAllHierachies().size() when
        // nodes on different levels share a node path and merge into one entry.
        int hierCount = 0;
        Iterator<SortedSet<Hierarchy>> itrLevels = hierarchies.values().iterator();
        while(itrLevels.hasNext()){
            hierCount = hierCount + itrLevels.next().size();
        }
        return hierCount;
    }

    /**
     * Method to return all Hierarchies contained within
     * @return all Hierachies
     */
    @Override
    public SortedSet<Hierarchy> getAllHierachies() {
        // Merging into one sorted set drops any node whose path equals one already added; levels
        // are visited in ascending order, so the shallower node is the one kept.
        SortedSet<Hierarchy> allHiers = new TreeSet<Hierarchy>();
        Iterator<SortedSet<Hierarchy>> itrLevels = hierarchies.values().iterator();
        Iterator<Hierarchy> itrHiers = null;
        while(itrLevels.hasNext()){
             itrHiers = itrLevels.next().iterator();
            while(itrHiers.hasNext()){
                allHiers.add(itrHiers.next());
            }
        }

        return allHiers;
    }

    /**
     * Method to return levels of hierarchies
     * @return hierarchy levels
     */
    @Override
    public Set<Integer> getHierachyLevels() {
        // Returns the map's live key view in ascending order, so it reflects later additions.
        return hierarchies.keySet();
    }

    /**
     * Method that returns a child hierarchy by index
     * @return child Hierarchy
     */
    @Override
    public Hierarchy getChildHierarchy(Hierarchy hierarchy, int index) {
        Hierarchy hier = null;
        // The index counts children in node-path order. For example, index 2 skips two children
        // and returns the third, while a negative or too-large index makes the loop run out and
        // return null.
        Iterator<Hierarchy> itr = getChildHierarchies(hierarchy).iterator();

        int i = 0;
        boolean found = false;
        while(itr.hasNext() && !found){
            if(i == index) {
                hier = itr.next();
                found = true;
            } else {
                itr.next();
                i++;
            }
        }
        return hier;
    }

    /**
     * Method to return number of children
     * @return count of children
     */
    @Override
    public int getChildHierarchyCount(Hierarchy hierarchy) {
        // The child set is rebuilt on every call, so the count costs a scan of the child level.
        SortedSet<Hierarchy> childHiers = getChildHierarchies(hierarchy);
        return (childHiers == null) ? 0 : childHiers.size();
    }

    /**
     * Method to return index of a child
     * @return index of child
     */
    @Override
    public int getIndexOfChildHierarchy(Hierarchy parent, Hierarchy child) {
        // Returns -1 when no child of parent has the child's hierarchyID; matching is by ID, not
        // by object identity or path.
        int index = -1;

        Iterator<Hierarchy> itr = getChildHierarchies(parent).iterator();

        int i = 0;
        boolean found = false;
        Hierarchy hier = null;
        while(itr.hasNext() && !found){
            hier = itr.next();
            if(hier.getHierarchyID() == child.getHierarchyID()) {
                index = i;
                found = true;
            }
            i++;
        }
        return index;
    }

    /**
     * Method to return all Hierarchies at a given level
     * @return all Hierachies at a given level
     */
    @Override
    public SortedSet<Hierarchy> getHierachies(int nodeLevel) {
        // Returns the stored set itself, or null for a level that has no nodes; changing the
        // returned set changes this collection.
        return hierarchies.get(nodeLevel);
    }

    /**
     * Method to add a Hierarchy
     * @param hierarchy
     */
    @Override
    public void addHierarchy(Hierarchy hierarchy) {
        LOGGER.debug("Adding Hierarchy: " + hierarchy.getNodePath());
        Integer level = hierarchy.getNodeLevel();
        SortedSet<Hierarchy> levelHierarchies = null;
        if(hierarchies.containsKey(level)){
            levelHierarchies = hierarchies.get(level);
        } else {
            levelHierarchies = new TreeSet<Hierarchy>();
        }

        // A node whose path compares equal to one already on its level is not added, and the first
        // one stays.
        levelHierarchies.add(hierarchy);

        // When the level already exists this re-puts the same set and changes nothing; otherwise
        // it registers the new set.
        hierarchies.put(hierarchy.getNodeLevel(), levelHierarchies);
    }

}
