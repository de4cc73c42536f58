package cern.accdm.timeseries.access.service;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.deriveddata.DerivationSet;
import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accsoft.logging.core.rmi.BusinessService;

import java.sql.Timestamp;
import java.util.List;

/**
 * Business interface for querying information on variables.
 */
public interface ClientVariableController extends BusinessService
{

    /**
     * Retrieves a table of variables for a specific variablelist Id and a specified data type.
     * @param variableList The variablelist
     * @param dataType The variable data type
     * @return The list of variables in the variablelist table
     * @throws DataAccessException  thrown if the data requested cannot be provided.
     */
    VariableSet getVariableListVariables(VariableList variableList, VariableDataType dataType) throws DataAccessException;

    /**
     * Retrieves a table of variables for a specific variablelist Id, user name and a specified data type.
     * @param variableList The VariableList object
     * @param userName The user name
     * @param dataType The variable data type
     * @return The list of variables in the variablelist table
     * @throws DataAccessException  thrown if the data requested cannot be provided.
     */
    VariableSet getVariableListVariables(VariableList variableList, String userName, VariableDataType dataType) throws DataAccessException;

    /**
     * Retrieves all variables in a given hierarchy and for a specified user.
     * @param hierarchyId the hierarchy id
     * @param userName The logged on user
     * @param dataType The variable data type
     * @return The list of appropriate variables according to user, hierarchy and data type
     * @throws DataAccessException  thrown if the data requested cannot be provided.
     */
    VariableSet getVariablesByHierarchy(long hierarchyId, String userName, VariableDataType dataType) throws DataAccessException;

    /**
     * Gets variables for a specific hierarchy, if any. This means all recording variables that are not
     * fundamentals nor metadata, per hierarchy.
     * @param hierarchyId the hierarchy id
     * @param dataType The variable data type
     * @return The list of appropriate variables according to hierarchy and data type
     * @throws DataAccessException  thrown if the data requested cannot be provided.
     */
    VariableSet getVariablesByHierarchy(long hierarchyId, VariableDataType dataType) throws DataAccessException;

    /**
     * Gets variables with optionally a specified name and data type.
     * @param name The name, if given it should again be a %string%
     * @param dataType The variable data type
     * @return The list of variables having the specified name and data type
     * @throws DataAccessException  thrown if the data requested cannot be provided.
     */
    VariableSet getVariables(String name, VariableDataType dataType) throws DataAccessException;

    /**
     * Gets variables with optionally a specified name and data type for a given user.
     * @param name The name (can contain %)
     * @param userName the name of the user
     * @param dataType The data type
     * @return The list of variables having the specified name and data type for the given user
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableSet getVariables(String name, String userName, VariableDataType dataType) throws DataAccessException;

    /**
     * Gets Variable objects given a list of IDs
     * @param idList the id list of the variables to be select
     * @return A VariableSet
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableSet getVariables(List<String> idList) throws DataAccessException;

    /**
     * Gets the FundamentalVariables values relative to a particular device.
     * @param startTimestamp The start time
     * @param endTimestamp The end time
     * @param name the name of the variable
     * @param dataLocationPrefs The DataLocationPreferences object
     * @return the table of fundamental variables
     * @throws DataAccessException  issue with method parameters
     */
    VariableSet getFundamentals(Timestamp startTimestamp, Timestamp endTimestamp,
                                String name, DataLocationPreferences dataLocationPrefs) throws DataAccessException;

    /**
     * Gets the variables previously selected in the "database query" dialog.
     * @return The user selected variables
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VariableSet getUserSelectedVariables() throws DataAccessException;

    /**
     * Deletes all previously selected user variables.
     * @return The number of variables deleted.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int deleteUserSelectedVariables() throws DataAccessException;

    /**
     * Inserts the previously selected user variables. The method deletes all currently
     * selected variables and inserts those which are passed as argument.
     * @param variables The VariableSet object
     * @return The number of variables inserted
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    int insertUserSelectedVariables(VariableSet variables) throws DataAccessException;

    /**
     * Obtains information about the vector elements in a given vector numeric variable, e.g. the field size,
     * the number, element size, etc.
     * @param vectorNumericVariable the vector numeric variable
     * @return The table containing all the elements of the vector variable received in input
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VectornumericElementsSet getVectorElements(Variable vectorNumericVariable) throws DataAccessException;

    /**
     * Obtains information about the vector elements in a given vector variable for a given time window,
     * e.g. the field size, the number, element size, etc.
     * @param variable The vector variable
     * @param referenceDate The reference date
     * @param endTimestamp The end time
     * @return The table of elements
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    VectornumericElementsSet getVectorElementsByWindow(Variable variable, Timestamp referenceDate, Timestamp endTimestamp) throws DataAccessException;

    /**
     * Retrieves all data derivations for this variable.
     * @param variableName the variable
     * @return The derivations contributing to the resulting driven data.
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    DerivationSet getDerivations(Variable variableName) throws DataAccessException;

    /**
     * Gets details on a Japc parameter field.
     * @param device the device name
     * @param property the property name including the specific field, e.g. FUNCTIONLIST.functions.name
     * @return The parameter definition
     * @throws DataAccessException  Exception thrown if the data requested cannot be provided.
     */
    JapcParameterDefinition getAcquiredParameter(String device, String property) throws DataAccessException;

}
