/*
 * Stand-in for the logging data server's hierarchy controller (not the real server): the tree of hierarchy nodes
 * and the variables attached to them, from these records of the data file (format in LoggingData):
 *
 *   hierarchy|ID|PARENT_ID|NAME|DESCRIPTION
 *       PARENT_ID 0 for a top-level node (level 1); a node's level and its node path (the names from the top,
 *       joined by "->") follow from its parents
 *   hierarchyvariable|HIERARCHY_ID|VARIABLE
 *       a variable attached to a node (also read by ClientVariableControllerStub)
 */
package cern.accdm.timeseries.access.stub;

import java.util.ArrayList;
import java.util.List;

import cern.accdm.timeseries.access.domain.metadata.Hierarchy;
import cern.accdm.timeseries.access.domain.metadata.HierarchySet;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.spi.HierarchyImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.HierarchySetImpl;
import cern.accdm.timeseries.access.service.ClientHierarchyController;

public class ClientHierarchyControllerStub implements ClientHierarchyController {

    private final LoggingData data;

    public ClientHierarchyControllerStub(LoggingData data) {
        this.data = data;
    }

    @Override
    public HierarchySet getHierarchyChildNodes(long hierarchyId) {
        HierarchySet set = new HierarchySetImpl();
        for (Hierarchy node : nodes()) {
            if (node.getParentID() == hierarchyId) {
                set.addHierarchy(node);
            }
        }
        return set;
    }

    @Override
    public HierarchySet getTopLevelHierarchies() {
        return getHierarchyChildNodes(0);
    }

    @Override
    public HierarchySet getAllHierarchies() {
        HierarchySet set = new HierarchySetImpl();
        for (Hierarchy node : nodes()) {
            set.addHierarchy(node);
        }
        return set;
    }

    @Override
    public Hierarchy getHierarchy(String hierarchyName) {
        for (Hierarchy node : nodes()) {
            if (node.getNodePath().equals(hierarchyName)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public HierarchySet getHierarchyFromVariable(Variable variable) {
        HierarchySet set = new HierarchySetImpl();
        for (String[] attached : data.records("hierarchyvariable")) {
            if (attached[1].equals(variable.getVariableName())) {
                for (Hierarchy node : nodes()) {
                    if (node.getHierarchyID() == Long.parseLong(attached[0])) {
                        set.addHierarchy(node);
                    }
                }
            }
        }
        return set;
    }

    /** Every node of the data, with its level and node path. */
    private List<Hierarchy> nodes() {
        List<Hierarchy> nodes = new ArrayList<Hierarchy>();
        for (String[] h : data.records("hierarchy")) {
            String path = h[2];
            int level = 1;
            for (String[] parent = record(h[1]); parent != null; parent = record(parent[1])) {
                path = parent[2] + Hierarchy.NODE_PATH_DELIMITER + path;
                level++;
            }
            nodes.add(new HierarchyImpl(path, h[3], h[2], Long.parseLong(h[0]), Long.parseLong(h[1]), level));
        }
        return nodes;
    }

    private String[] record(String id) {
        for (String[] h : data.records("hierarchy")) {
            if (h[0].equals(id)) {
                return h;
            }
        }
        return null;
    }
}
