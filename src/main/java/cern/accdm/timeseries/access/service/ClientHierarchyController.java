package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.metadata.Hierarchy;
import cern.accdm.timeseries.access.domain.metadata.HierarchySet;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

/**
 * Business interface for querying hierarchy information.
 */
public interface ClientHierarchyController extends BusinessService
{

    /**
     * Retrieves the child nodes of a given hierarchy node. The child nodes can be of three different types:
     * <li> Hierarchies </li>
     * <li> Variables </li>
     * <li> Metadata </li>
     * @param hierarchyId  The hierarchy identifier.
     * @return The HierarchySet object containing all hierarchy variables and metadata.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    HierarchySet getHierarchyChildNodes(long hierarchyId) throws DataAccessException;

    /**
     * Retrieves all the top level hierarchies in the classification system.
     * @return A HierarchySet object containing all top level hierarchies.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    HierarchySet getTopLevelHierarchies() throws DataAccessException;

    /**
     * Retrieves all hierarchy nodes in the classification system.
     * @return A HierarchySet containing all hierarchies.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    HierarchySet getAllHierarchies() throws DataAccessException;

    /**
     * Retrieves a particular hierarchy node with its name.
     * @param hierarchyName  The name of the hierarchy node.
     * @return The Hierarchy object with all of its attributes.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    Hierarchy getHierarchy(String hierarchyName) throws DataAccessException;

    /**
     * Retrieves the logical location of a variable in the hierarchy system.
     * @param variable  The variable object.
     * @return A HierarchySet object containing all hierarchies for this variable.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    HierarchySet getHierarchyFromVariable(Variable variable) throws DataAccessException;

}
