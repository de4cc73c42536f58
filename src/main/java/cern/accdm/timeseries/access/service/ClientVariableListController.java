package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableListSet;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

/**
 * Business interface for querying information on lists of variables.
 */
public interface ClientVariableListController extends BusinessService
{

    /* Variable List */

    /**
     * Returns the list of VariableList that belong to one user.
     * @param user The user name
     * @return A VariableListSet containing the lists that belong to the user
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableListSet getUserVariableLists(String user) throws DataAccessException;

    /**
     * Returns the lists of variables belonging to the user with an optional filter
     * on the list name and description.
     * @param user The user name
     * @param name The name of the variable list to filter
     * @param description The description of the variable list to filter
     * @return A VariableListSet containing the lists that belong to the user
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableListSet getUserVariableLists(String user, String name, String description) throws DataAccessException;

    /**
     * Inserts a variable list.
     * @param variableList The VariableList object to insert
     * @return The id of the inserted list
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int createVariableList(VariableList variableList) throws DataAccessException;

    /**
     * Deletes variables from the list associated to a given variablelist.
     * @param variableList The VariableList object
     * @return The number of variables deleted
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int deleteVariableListVariables(VariableList variableList) throws DataAccessException;

    /**
     * Deletes a variablelist and its associated variables from the database.
     * @param variableList The VariableList object
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    void deleteVariableList(VariableList variableList) throws DataAccessException;

    /**
     * Inserts variables to an existing variable list.
     * @param vSet  The variables to be inserted
     * @param variableList  The VariableList object
     * @return The number of variables inserted
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int insertVariableListVariables(VariableSet vSet, VariableList variableList) throws DataAccessException;

    /**
     * Replaces existing variables with a new set.
     * @param varSet  The variables to be inserted
     * @param variableList  The VariableList object
     * @return The number of variables inserted
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int replaceVariableListVariables(VariableSet varSet, VariableList variableList) throws DataAccessException;

    /**
     * Updates a given list with the provided new information.
     * @param variablelist  The variablelist object that should be updated
     * @param newListName  The new name of the variablelist
     * @param newListDesc  The new description of the variablelist
     * @param newListOwner  The new owner of the variablelist
     * @param newPublicTag  The new public tag
     * @param columnsId  The order of the variables in the table
     * @param newColumnsVal  The new names column of the variablelist
     * @param newColumnsUnit  The new units column of the variablelist
     * @param newColumnsT  The new data type column of the variablelist
     * @return The updated VariableList object
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableList updateVariableList(VariableList variablelist, String newListName,
                                                String newListDesc, String newListOwner, boolean newPublicTag,
                                                String[] columnsId, String[] newColumnsVal,
                                                String[] newColumnsUnit, String[] newColumnsT) throws DataAccessException;

    /* Shared Lists */

    /**
     * Retrieves lists shared by user with a given name and description.
     * @param username The user name whose lists should be retrieved
     * @param vlistname The name of the lists
     * @param vlistdesc The description of the lists
     * @return The VariableListSet containing all matching list
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableListSet getSharedVariableLists(String username, String vlistname, String vlistdesc) throws DataAccessException;

    /**
     * Retrieves the VariableList object from a name.
     * @param vlistname The list name
     * @return The VariableList object
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableList getVariableList(String vlistname) throws DataAccessException;

    /**
     * Retrieves all public Variable lists matching a particular name and description.
     * @param vlistname The name of the shared lists
     * @param vlistdesc The description of the shared list
     * @return The matching public lists
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableListSet getPublicVariableLists(String vlistname, String vlistdesc) throws DataAccessException;

}
