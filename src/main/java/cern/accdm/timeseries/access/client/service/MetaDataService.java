package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.client.config.ClientUtils;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.deriveddata.DerivationSet;
import cern.accdm.timeseries.access.domain.metadata.Hierarchy;
import cern.accdm.timeseries.access.domain.metadata.HierarchySet;
import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.service.ClientHierarchyController;
import cern.accdm.timeseries.access.service.ClientVariableController;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>MetaDataService</code> provides the ability to retrieve meta-data information about the timeseries data. Examples of meta-data
 * information include hierarchies and variables.
 *
 */
public class MetaDataService {

    /**
     * Only the fundamentals query reads this field. Every other query in this class sends no data
     * location to the controller.
     */
    private DataLocationPreferences dataLocationPreferences;

    /**
     * 
     * @param appName The name of the application used for logging and monitoring.
     * @param userName The name of the user used for logging and monitoring.
     * 
     * @param dataLocationPreferences the data location preferences used in subsequent queries.
     * 
     */
    public MetaDataService(String appName, String userName, DataLocationPreferences dataLocationPreferences) {
        // This is a static call, so the names are not kept on this instance.
        ClientUtils.setAppAndUsr(appName, userName);
        this.dataLocationPreferences = dataLocationPreferences;
    }

    /**
     * Convenience constructor for constructing a <code>MetaDataService</code> looking at the production data and meta data.
     * 
     * @param appName The name of the application used for logging and monitoring.
     * @param userName The name of the user used for logging and monitoring.
     */
    public MetaDataService(String appName, String userName) {
        ClientUtils.setAppAndUsr(appName, userName);
        // Production is the default until setDataLocationPreferences changes it.
        this.dataLocationPreferences = DataLocationPreferences.LDB_PRO;
    }

    /**
     * The controller is looked up again on every call and never cached here. The first lookup in
     * the process loads the Spring context, so building this service does not contact the server.
     */
    private ClientHierarchyController getHierarchyController() {
        return ServiceLocator.getService(ClientHierarchyController.class);
    }

    private ClientVariableController getVariableController() {
        return ServiceLocator.getService(ClientVariableController.class);
    }

    /**
     * Set the data location preferences used in subsequent method calls to the backend. The default setting is production.
     * 
     * @param dataLocationPreferences the data location preferences.
     */
    public void setDataLocationPreferences(DataLocationPreferences dataLocationPreferences) {
        // No null check is done. The value goes unchanged into later fundamentals queries.
        this.dataLocationPreferences = dataLocationPreferences;
    }

    /**
     * Return the set of variables of a certain dataType which are attached to a hierarchy.
     * 
     * @param hier the queried hierarchy.
     * @param dataType the queried variable dataType, one of {numeric, string}.
     * @return the set of variables of a certain dataType that are attached to the queried hierarchy.
     */
    public VariableSet getVariablesOfDataTypeAttachedToHierarchy(Hierarchy hier, VariableDataType dataType) {
        VariableSet vars = null;
        // hier must not be null, because its id is read before the controller is called.
        vars = this.getVariableController().getVariablesByHierarchy(hier.getHierarchyID(), dataType);
        return vars;
    }

    /**
     * Return the set of variables of a certain dataType which are attached to a hierarchy, for which the variable name fulfills a SQL like condition.
     * 
     * @param hier the queried hierarchy.
     * @param pattern a name pattern to constrain the query.
     * @param dataType the queried variable dataType, one of {numeric, string}.
     * @return the set of variables of a certain dataType which are attached to the hier for which the variable name fulfills a SQL like condition.
     */
    public VariableSet getVariablesOfDataTypeWithNameLikePatternAttachedToHierarchy(Hierarchy hier, String pattern, VariableDataType dataType) {
        VariableSet vars = null;
        // The pattern goes to the controller as given, with no wildcards added, so a plain name
        // only matches itself.
        vars = this.getVariableController().getVariablesByHierarchy(hier.getHierarchyID(), pattern, dataType);
        return vars;
    }

    /**
     * Return the subset of variables in a VariableList of a certain dataType.
     * 
     * @param variableList the queried VariableList.
     * @param dataType the queried dataType, one of {numeric, string}.
     * @return the subset of the variables in the queried VariableList which have dataType dataType.
     */
    public VariableSet getVariablesOfDataTypeInVariableList(VariableList variableList, VariableDataType dataType) {
        return this.getVariableController().getVariableListVariables(variableList, dataType);
    }

    /**
     * Return the subset of variables with dataType dataType within a VariableList, where the variable name also matches a specific SQL like condition.
     * 
     * @param variableList the queried variable list.
     * @param pattern a name pattern to constrain the list of variables of type dataType that belong to the queried VariableList.
     * @param dataType the queried variable dataType.
     * @return the subset of variables in the VariableList, for which the name matches a queried SQL like condition.
     */
    public VariableSet getVariablesOfDataTypeWithNameLikePatternInVariableList(VariableList variableList, String pattern, VariableDataType dataType) {
        return this.getVariableController().getVariableListVariables(variableList, pattern, dataType);
    }

    /**
     * Get the set of fundamentals which have samples in a time window and for which the variable name fulfills a SQL like pattern.
     * 
     * @param startTime time window start timestamp.
     * @param endTime time window end timestamp.
     * @param pattern a name pattern to constrain the query fundamental set.
     * @return the set of fundamentals which have samples in the queried time window and for which the also the variable name fulfills a SQL like pattern.
     */
    public VariableSet getFundamentalsInTimeWindowWithNameLikePattern(Timestamp startTime, Timestamp endTime, String pattern) {
        VariableSet vars = null;
        List<String> fundamentalNames = null;
        // This call and the next lookup are two round trips. The second resolves the names without
        // the data location preferences. The result must not be null, because it is used directly.
        VariableSet fundamentals = this.getVariableController().getFundamentals(startTime, endTime, pattern, this.dataLocationPreferences);
        // The names are copied into a new list, because the lookup below takes a List.
        fundamentalNames = new ArrayList<String>(fundamentals.getVariableNames());
        // If no fundamentals match, the name list is empty, so this returns null rather than an
        // empty set.
        vars = this.getVariablesWithNameInListofStrings(fundamentalNames);
        return vars;
    }

    /**
     * Return the set of all variables of a certain dataType which fulfill a SQL like condition matching the variable name.
     * 
     * @param pattern the queried name pattern.
     * @param dataType the queried variable dataType, one of {numeric, string}.
     * @return the set of valid variables of a certain dataType for which the variable name fulfills a SQL like pattern.
     */
    public VariableSet getVariablesOfDataTypeWithNameLikePattern(String pattern, VariableDataType dataType) {
        return this.getVariableController().getVariables(pattern, dataType);
    }

    /**
     * Return the set of variables of a certain dataType which fulfill SQL like conditions matching the variable name and variable description.
     * 
     * @param pattern the variable names pattern
     * @param descriptionPattern the variable descriptions pattern
     * @param dataType the queried variable dataType, one of {numeric, string}.
     * @return the set of variables of a certain dataType which fulfill SQL like conditions matching the variable name and description.
     */
    public VariableSet getVariablesOfDataTypeWithNameLikePatternAndDescLikePattern(String pattern, String descriptionPattern, VariableDataType dataType) {
        return this.getVariableController().getVariables(pattern, descriptionPattern, dataType);
    }

    /**
     * Return the set of variables given a list of variable names. This method does not constrain on the dataType.
     * 
     * @param variableNames the name of the variables.
     * @return the set of variables with the specified names, or <code>null</code> if the list is <code>null</code> or empty.
     */
    public VariableSet getVariablesWithNameInListofStrings(List<String> variableNames) {
        VariableSet vars = null;
        // A null or empty list returns null without calling the backend. Callers must check for
        // null rather than for an empty set.
        if (variableNames != null && variableNames.size() != 0) {
            vars = this.getVariableController().getVariables(variableNames);

        } else {
            return null;
        }

        return vars;
    }

    /**
     * Return the set of variables which were published by the application user.
     * 
     * @return the <code>VariableSet</code> of the selected variables.
     */
    public VariableSet getUserSelectedVariables() {
        return this.getVariableController().getUserSelectedVariables();
    }

    /**
     * The derivations of a Variable are loaded into the Variable.
     * 
     * @param variable the variable whose derivations are loaded.
     */
    public void setVariableDerivations(Variable variable) {
        // The derivations are stored on the variable itself and nothing is returned.
        DerivationSet derivations = this.getVariableController().getDerivations(variable);
        ((VariableImpl) variable).setDerivations(derivations);
    }

    /**
     * Return the set of vector elements pertaining to a vector variable.
     * 
     * @param variable a vector variable.
     * @return a <code>VectornumericElementsSet</code> object, which contains one VectornumericElements object for each vector element for the queried
     *         vector variable. If the queried variable is not a vector variable, a <code>null</code> is returned.
     */
    public VectornumericElementsSet getVectorElements(Variable variable) {
        VectornumericElementsSet elementsMap = null;
        // A variable without vector element names returns null and never reaches the backend.
        if (variable.hasVectornumericElementNames()) {
            elementsMap = this.getVariableController().getVectorElements(variable);
        }
        return elementsMap;
    }

    /**
     * Return the subset of vector elements of a vector variable that have samples within a provided time window.
     * 
     * @param variable a vector variable
     * @param minStamp start of the time window for which sampling is available
     * @param maxStamp stop of the time window for which sampling is available
     * @return a <code>VectornumericElementsSet</code> object which contains those elements of the queried vector variable that have samples in the
     *         time window. If the queried variable is not a vector variable, a <code>null</code> is returned.
     */
    public VectornumericElementsSet getVectorElementsInTimeWindow(Variable variable, Timestamp minStamp, Timestamp maxStamp) {
        VectornumericElementsSet elementsMap = null;
        // Same check as getVectorElements: a non-vector variable gives null, whatever the time
        // window.
        if (variable.hasVectornumericElementNames()) {
            elementsMap = this.getVariableController().getVectorElementsByWindow(variable, minStamp, maxStamp);
        }
        return elementsMap;
    }

    /*
     * Hierarchy Methods
     */

    /**
     * Return the list of all hierarchies.
     * 
     * @return the list of all subscribe-able hierarchies.
     */
    public HierarchySet getAllHierarchies() {
        return this.getHierarchyController().getAllHierarchies();
    }

    /**
     * Return a list of all child hierarchies one level below the queried parent hierarchy.
     * 
     * @param parentHier the queried hierarchy.
     * @return the list of all child hierarchies.
     */
    public HierarchySet getHierarchyChildNodes(Hierarchy parentHier) {
        HierarchySet hiers = null;
        // parentHier must not be null. Only its id is sent, so the other fields do not affect the
        // result.
        hiers = this.getHierarchyController().getHierarchyChildNodes(parentHier.getHierarchyID());
        return hiers;
    }

    /**
     * Returns the <code>Hierarchy</code> belonging to a hierarchy node path name.
     * 
     * @param nodePath the node path of the queried hierarchy.
     * @return the hierarchy whose node path corresponds to the parameter nodePath. If a corresponding hierarchy can not be found,
     *         <code>null</code> is returned.
     */
    public Hierarchy getHierarchyForNodePath(String nodePath) {
        return this.getHierarchyController().getHierarchy(nodePath);
    }

    /**
     * Return the list of top level hierarchies.
     * 
     * @return the list of all subscribe-able top level hierarchies.
     */
    public HierarchySet getTopLevelHierarchies() {
        return this.getHierarchyController().getTopLevelHierarchies();
    }

    /**
     * Return the list of all hierarchies to which a variable is attached.
     * 
     * @param variable the queried variable.
     * @return the list of all hierarchies to which the variable is attached.
     */
    public HierarchySet getHierarchiesForVariable(Variable variable) {
        return this.getHierarchyController().getHierarchyFromVariable(variable);
    }

    /**
     * Retrieve the JapcParameterDefinition given the device and property names.
     * 
     * @param deviceName String
     * @param propertyName String
     * @return JapcParameterDefinition
     */
    public JapcParameterDefinition getJapcParameterDefinitionForDeviceAndPropertyName(String deviceName, String propertyName) {
        return this.getVariableController().getAcquiredParameter(deviceName, propertyName);
    }

}
