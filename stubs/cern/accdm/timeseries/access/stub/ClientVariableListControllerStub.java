/*
 * Stand-in for the logging data server's variable list controller (not the real server): named lists of
 * variables, kept as these records of the data file (format in LoggingData), which the writes change in memory:
 *
 *   variablelist|ID|NAME|DESCRIPTION|OWNER|PUBLIC|CREATED
 *       PUBLIC "true" or "false"; list names are unique, case ignored
 *   listgroup|LIST_ID|GROUP|ACCESS
 *       ACCESS "read" or "write": the group may see, or also edit, the list
 *   listvariable|LIST_ID|VARIABLE
 *       a variable in the list (also read by ClientVariableControllerStub)
 *   usergroup|USER|GROUP
 *       a user's membership of a group: the user sees the group's shared lists
 *
 * Name and description patterns are SQL LIKE. As the client means them, the four arrays of updateVariableList are
 * the read groups removed, write groups removed, read groups added and write groups added. A list created without
 * owner belongs to the caller (logging.client.user.name of the call's context).
 */
package cern.accdm.timeseries.access.stub;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableListSet;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableListImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableListSetImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.service.ClientVariableListController;
import cern.accsoft.commons.util.userctx.ThreadLocalUserContext;

public class ClientVariableListControllerStub implements ClientVariableListController {

    private final LoggingData data;

    public ClientVariableListControllerStub(LoggingData data) {
        this.data = data;
    }

    @Override
    public VariableListSet getUserVariableLists(String user) {
        return getUserVariableLists(user, "%", "%");
    }

    @Override
    public VariableListSet getUserVariableLists(String user, String name, String description) {
        synchronized (data) {
            VariableListSet set = new VariableListSetImpl();
            for (String[] l : data.records("variablelist")) {
                if (user != null && user.equals(l[3]) && matches(l, name, description)) {
                    set.addVariableList(toList(l));
                }
            }
            return set;
        }
    }

    @Override
    public int createVariableList(VariableList variableList) {
        synchronized (data) {
            if (getVariableList(variableList.getVariableListName()) != null) {
                throw new DataAccessException(DataAccessException.DUPLICATE_DATA_EXCEPTION,
                        "A variable list named " + variableList.getVariableListName() + " exists");
            }
            int id = 0;
            for (String[] l : data.records("variablelist")) {
                id = Math.max(id, Integer.parseInt(l[0]));
            }
            id++;
            String owner = variableList.getUserName();
            if (owner == null) {
                Map<String, ?> caller = ThreadLocalUserContext.get();
                owner = caller == null ? null : (String) caller.get("logging.client.user.name");
            }
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String created = utc.format(variableList.getStamp().isEmpty() ? new Timestamp(System.currentTimeMillis())
                    : Timestamp.valueOf(variableList.getStamp()));
            data.records("variablelist").add(new String[] {String.valueOf(id), variableList.getVariableListName(),
                    variableList.getDescription(), owner, String.valueOf(variableList.isVisibleToPublic()), created});
            for (String group : variableList.getGroups()) {
                addGroup(id, group, variableList.hasGroupWritingPermissions(group));
            }
            return id;
        }
    }

    @Override
    public int deleteVariableListVariables(VariableList variableList) {
        synchronized (data) {
            return remove("listvariable", variableList.getVariableListId(), null);
        }
    }

    @Override
    public void deleteVariableList(VariableList variableList) {
        synchronized (data) {
            if (remove("variablelist", variableList.getVariableListId(), null) == 0) {
                throw new DataAccessException(DataAccessException.DATA_EXCEPTION,
                        "No variable list with id " + variableList.getVariableListId());
            }
            remove("listgroup", variableList.getVariableListId(), null);
            remove("listvariable", variableList.getVariableListId(), null);
        }
    }

    @Override
    public int insertVariableListVariables(VariableSet vSet, VariableList variableList) {
        synchronized (data) {
            String id = record(variableList.getVariableListId())[0];
            int inserted = 0;
            for (Variable variable : vSet) {
                if (!contains(id, variable.getVariableName())) {
                    data.records("listvariable").add(new String[] {id, variable.getVariableName()});
                    inserted++;
                }
            }
            return inserted;
        }
    }

    @Override
    public int replaceVariableListVariables(VariableSet varSet, VariableList variableList) {
        synchronized (data) {
            record(variableList.getVariableListId());
            deleteVariableListVariables(variableList);
            return insertVariableListVariables(varSet, variableList);
        }
    }

    @Override
    public VariableList updateVariableList(VariableList variablelist, String newListName, String newListDesc,
            String newListOwner, boolean newPublicTag, String[] readGroupsRemoved, String[] writeGroupsRemoved,
            String[] readGroupsAdded, String[] writeGroupsAdded) {
        synchronized (data) {
            int id = variablelist.getVariableListId();
            String[] l = record(id);
            l[1] = newListName;
            l[2] = newListDesc;
            l[3] = newListOwner;
            l[4] = String.valueOf(newPublicTag);
            for (String group : readGroupsRemoved == null ? new String[0] : readGroupsRemoved) {
                remove("listgroup", id, new String[] {group, "read"});
            }
            for (String group : writeGroupsRemoved == null ? new String[0] : writeGroupsRemoved) {
                remove("listgroup", id, new String[] {group, "write"});
            }
            for (String group : readGroupsAdded == null ? new String[0] : readGroupsAdded) {
                addGroup(id, group, false);
            }
            for (String group : writeGroupsAdded == null ? new String[0] : writeGroupsAdded) {
                addGroup(id, group, true);
            }
            return toList(l);
        }
    }

    @Override
    public VariableListSet getSharedVariableLists(String username, String vlistname, String vlistdesc) {
        synchronized (data) {
            VariableListSet set = new VariableListSetImpl();
            for (String[] l : data.records("variablelist")) {
                for (String[] g : data.records("listgroup")) {
                    if (g[0].equals(l[0]) && isMember(username, g[1]) && matches(l, vlistname, vlistdesc)) {
                        set.addVariableList(toList(l));
                    }
                }
            }
            return set;
        }
    }

    @Override
    public VariableList getVariableList(String vlistname) {
        synchronized (data) {
            for (String[] l : data.records("variablelist")) {
                if (l[1].equalsIgnoreCase(vlistname)) {
                    return toList(l);
                }
            }
            return null;
        }
    }

    @Override
    public VariableListSet getPublicVariableLists(String vlistname, String vlistdesc) {
        synchronized (data) {
            VariableListSet set = new VariableListSetImpl();
            for (String[] l : data.records("variablelist")) {
                if (Boolean.parseBoolean(l[4]) && matches(l, vlistname, vlistdesc)) {
                    set.addVariableList(toList(l));
                }
            }
            return set;
        }
    }

    private static boolean matches(String[] list, String name, String description) {
        return LoggingData.like(list[1], name) && LoggingData.like(list[2], description);
    }

    private boolean isMember(String user, String group) {
        for (String[] membership : data.records("usergroup")) {
            if (membership[0].equals(user) && membership[1].equals(group)) {
                return true;
            }
        }
        return false;
    }

    private boolean contains(String id, String variableName) {
        for (String[] v : data.records("listvariable")) {
            if (v[0].equals(id) && v[1].equals(variableName)) {
                return true;
            }
        }
        return false;
    }

    /** The list record of that id; a DataAccessException if there is none. */
    private String[] record(int id) {
        for (String[] l : data.records("variablelist")) {
            if (l[0].equals(String.valueOf(id))) {
                return l;
            }
        }
        throw new DataAccessException(DataAccessException.DATA_EXCEPTION, "No variable list with id " + id);
    }

    private void addGroup(int id, String group, boolean writable) {
        remove("listgroup", id, new String[] {group, "read"});
        remove("listgroup", id, new String[] {group, "write"});
        data.records("listgroup").add(new String[] {String.valueOf(id), group, writable ? "write" : "read"});
    }

    /** Removes the records of the kind that belong to the list and, if given, have these further fields. */
    private int remove(String kind, int id, String[] fields) {
        int removed = 0;
        for (Iterator<String[]> it = data.records(kind).iterator(); it.hasNext();) {
            String[] record = it.next();
            if (record[0].equals(String.valueOf(id))
                    && (fields == null || (record[1].equals(fields[0]) && record[2].equals(fields[1])))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    private VariableList toList(String[] l) {
        VariableListImpl list = new VariableListImpl(LoggingData.stamp(l[5]), Integer.parseInt(l[0]), l[2], l[1],
                l[3], Boolean.parseBoolean(l[4]));
        for (String[] g : data.records("listgroup")) {
            if (g[0].equals(l[0])) {
                list.addGroup(g[1], "write".equals(g[2]));
            }
        }
        return list;
    }
}
