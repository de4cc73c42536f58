package cern.accdm.timeseries.access.client.service;

import cern.accdm.timeseries.access.client.config.ClientUtils;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableListSet;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.snapshot.Snapshot;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientSnapshotController;
import cern.accdm.timeseries.access.service.ClientVariableListController;

import java.sql.Timestamp;

/**
 * Provides the ability to manipulate VariableLists and Snapshots.
 * 
 */
public class QuerySnapshotDataService {

    /**
     * Constructs a QuerySnapshotDataService. The service offers the possibility to manipulate VariableLists and Snapshots.
     * 
     * @param appName The name of the application used for logging and monitoring.
     * @param userName The name of the user used for logging and monitoring.
     */
    public QuerySnapshotDataService(String appName, String userName) {
        // This is a static call, so the names are not kept on this instance. Unlike
        // MetaDataService, this service has no data location preferences.
        ClientUtils.setAppAndUsr(appName, userName);
    }

    /**
     * The controller is looked up on every call. The first lookup in the process loads the Spring
     * context.
     */
    private ClientSnapshotController getSnapshotController() {
        return ServiceLocator.getService(ClientSnapshotController.class);
    }

    private ClientVariableListController getVariableListController() {
        return ServiceLocator.getService(ClientVariableListController.class);
    }

    /**
     * Get the set of variable lists for which a user's login name is the asserted user name.
     * 
     * @param userName the name of the asserted user.
     * @return the user's variable lists.
     */
    public VariableListSet getVariableListsOfUser(String userName) {
        return this.getVariableListController().getUserVariableLists(userName);
    }

    /**
     * Get the set of variable lists of which a user's name is provided, and for which both the variable list name and variableList description match two
     * provided SQL like conditions.
     * 
     * @param userName the user name of the asserted user.
     * @param listNamePattern A name pattern to constrain the query.
     * @param listDescriptionPattern A description pattern to constrain the query.
     * @return the VariableLists with name and description conforming to the above SQL like conditions for the provided user name.
     */
    public VariableListSet getVariableListsOfUserWithNameLikeAndDescLike(String userName, String listNamePattern, String listDescriptionPattern) {
        return this.getVariableListController().getUserVariableLists(userName, listNamePattern, listDescriptionPattern);

    }

    /**
     * Get the VariableList with the given unique name.
     * 
     * @param listNamePattern name of a VariableList, which is unique.
     * @return VariableList of the <code>VariableList</code> name input.
     */
    public VariableList getVariableListWithName(String listNamePattern) {
        return this.getVariableListController().getVariableList(listNamePattern);
    }

    /**
     * Get the set of group variable lists available to a user.
     * 
     * @param userName The user name of the asserted user.
     * @param listNamePattern A name pattern to constrain the query.
     * @param listDescriptionPattern A description pattern to constrain the query.
     * @return the VariableLists accessible to the input user and having names and descriptions that matches the SQL patterns.
     */
    public VariableListSet getGroupVariableListsForUserWithNameLike(String userName, String listNamePattern, String listDescriptionPattern) {
        return this.getVariableListController().getSharedVariableLists(userName, listNamePattern, listDescriptionPattern);

    }

    /**
     * Save the provided VariableList and set the id it was created with.
     * 
     * @param variableList the newly defined VariableList
     */
    public void saveNewVariableList(VariableList variableList) {
        // The id the controller returns is written into the caller's object. If creation throws,
        // the id is left as it was.
        variableList.setVariableListId(this.getVariableListController().createVariableList(variableList));

    }

    /**
     * Delete all the VariableList variables in the queried variable list.
     * 
     * @param variableList the VariableList whose variables need to be removed.
     * @return deletion count.
     */
    public int deleteVariableListVariables(VariableList variableList) {
        int count = 0;
        // The count comes straight from the controller. It is 0 when the list had no variables,
        // not an error.
        count = this.getVariableListController().deleteVariableListVariables(variableList);
        return count;
    }

    /**
     * Delete the queried variable list and its variables.
     * 
     * @param variableList the VariableList to be removed.
     * @throws DataAccessException if the variable list has no valid id (-1).
     */
    public void deleteVariableList(VariableList variableList) {
        // -1 is the only id refused here, and it is refused before any backend call. Error code 7
        // goes to the caller in the DataAccessException. Any other id is passed through unchecked.
        if (variableList.getVariableListId() == -1) {
            throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "Variable List Invalid");
        }
        this.getVariableListController().deleteVariableList(variableList);

    }

    /**
     * Add a set of variables to the specified variable list. Application usage: add a block of variables to an existing variable list.
     * 
     * @param vars set of variables
     * @param variableList variable list to extend
     * @return count of variables inserted
     */
    public int insertVariableListVariables(VariableSet vars, VariableList variableList) {
        // The returned count is what the controller reports as inserted, which need not equal the
        // size of vars.
        return this.getVariableListController().insertVariableListVariables(vars, variableList);
    }

    /**
     * Replace the list of a set of variables named in the VariableList.
     * 
     * @param vars set of variables
     * @param variableList variable list to extend
     * @return count of variables in list
     */
    public int replaceVariableListVariables(VariableSet vars, VariableList variableList) {
        // Unlike insertVariableListVariables, this replaces the list's variables. The count is the
        // one the controller returns.
        return this.getVariableListController().replaceVariableListVariables(vars, variableList);
    }

    /**
     * Update the variable list record with the given arguments.
     * 
     * @param variableList the VariableList that must be updated.
     * @param updatedName the updated variable list name.
     * @param updatedDescription the updated variable list description.
     * @param updatedUsername the updated user name of the variable list.
     * @param visibleToPublic true if the variable list is public.
     * @param readGroupsRemoved a list of groups to remove read access from the queried variable list.
     * @param writeGroupsRemoved A list of groups to remove write access from the queried variable list.
     * @param readGroupsAdded a list of groups to give read access to the queried variable list.
     * @param writeGroupsAdded a list of groups to give write access to the queried variable list.
     * @return the updated VariableList.
     */
    public VariableList updateVariableList(VariableList variableList, String updatedName, String updatedDescription, String updatedUsername,
            boolean visibleToPublic, String[] readGroupsRemoved, String[] writeGroupsRemoved, String[] readGroupsAdded, String[] writeGroupsAdded) {

        // The group arrays go through as given. Whether null or empty arrays are allowed is left
        // to the controller.
        return this.getVariableListController().updateVariableList(variableList, updatedName, updatedDescription, updatedUsername, visibleToPublic,
                readGroupsRemoved, writeGroupsRemoved, readGroupsAdded, writeGroupsAdded);

    }

    /**
     * Return the set of variable lists defined as public.
     * 
     * @param listNamePattern the name filter for the queried public variable lists.
     * @param listDescriptionPattern the description filter for the queried public variable lists.
     * @return the set of public variable lists filtering on both name and description.
     */
    public VariableListSet getPublicVariableListsWithNameLikeAndDescPattern(String listNamePattern, String listDescriptionPattern) {
        return this.getVariableListController().getPublicVariableLists(listNamePattern, listDescriptionPattern);
    }

    /**
     * Return the set of snapshots defined for the application user whose snapshot name, snapshot description, and owner belongs to all queried
     * patterns.
     * 
     * @param nameLike The name pattern of the queried snapshots.
     * @param descriptionLike The description pattern of the queried snapshots.
     * @param ownerLike The allowed exact owner of the queried snapshots.
     * @param createdOnAfter The earliest allowed creation timestamp for the queried snapshots.
     * @param createdOnBefore The latest allowed creation timestamp for the queried snapshots.
     * @return the set of snapshots filtered for a set of conditions on the name, the description, the owner, and the creation timestamp.
     */
    public SnapshotSet getUserSnapshotsWithNameLikeAndDescLikeCreatedInTimeWindow(String nameLike, String descriptionLike, String ownerLike,
            Timestamp createdOnAfter, Timestamp createdOnBefore) {
        SnapshotSet snapshots = null;
        // The controller gets createdOnBefore ahead of createdOnAfter, the reverse of this
        // method's parameter order. Keep that order when editing. The constant 100 is sent on
        // every call and callers cannot change it.
        snapshots = this.getSnapshotController().getUserSnapshots(nameLike, descriptionLike, ownerLike, createdOnBefore, createdOnAfter, 100);
        return snapshots;
    }

    /**
     * Return the set of public snapshots whose snapshot name, snapshot description, and owner belongs to all queried patterns.
     * 
     * @param nameLike The name pattern of the queried snapshots.
     * @param descriptionLike The description pattern of the queried snapshots.
     * @param ownerLike The allowed exact owner of the queried snapshots.
     * @param createdOnAfter The earliest allowed creation timestamp for the queried snapshots.
     * @param createdOnBefore The latest allowed creation timestamp for the queried snapshots.
     * @return the set of public snapshots filtered for a set of patterns against the name, the description, the owner, and the creation timestamp.
     */
    public SnapshotSet getPublicSnapshots(String nameLike, String descriptionLike, String ownerLike, Timestamp createdOnAfter, Timestamp createdOnBefore) {
        SnapshotSet snapshots = null;
        // Same argument order as the user snapshot query: before, then after, then the constant
        // 100.
        snapshots = this.getSnapshotController().getPublicSnapshots(nameLike, descriptionLike, ownerLike, createdOnBefore, createdOnAfter, 100);
        return snapshots;
    }

    /**
     * Create the given Snapshot.
     * 
     * @param snapshot the Snapshot to save
     * @return Snapshot with a snapshotId.
     */
    public Snapshot createSnapshot(Snapshot snapshot) {
        // The id is carried by the returned Snapshot. This method sets nothing on the argument, so
        // callers must use the return value.
        return this.getSnapshotController().insertSnapshot(snapshot);
    }

    /**
     * For a queried snapshot, returns the same snapshot together with its attributes {attribute name, attribute value}.
     * 
     * @param snapshot The queried snapshot.
     * @return the snapshot together with its attributes.
     */
    public Snapshot getSnapshotWithAttributes(Snapshot snapshot) {
        // Use the returned Snapshot for the attributes. The argument is only passed to the
        // controller.
        return this.getSnapshotController().getSnapshotWithAttributes(snapshot);
    }

    /**
     * Delete the given snapshot.
     * 
     * @param snapshot the Snapshot to delete
     */
    public void deleteSnapshot(Snapshot snapshot) {
        this.getSnapshotController().deleteSnapshot(snapshot);
    }

    /**
     * Update a given snapshot's definition and attributes.
     * 
     * @param snapshot the Snapshot to update.
     */
    public void updateSnapshot(Snapshot snapshot) {
        // There are two separate controller calls, the definition first and then the attributes.
        // Nothing here joins them, so an exception from the first means the second never runs.
        this.getSnapshotController().updateSnapshotDef(snapshot);
        this.getSnapshotController().updateSnapshotAtt(snapshot);
    }
}
