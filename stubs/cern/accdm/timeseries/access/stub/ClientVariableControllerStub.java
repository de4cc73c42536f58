/*
 * Stand-in for the logging data server's variable controller (not the real server): variable searches and
 * variable metadata, computed from the variables and samples of LoggingData and from these records of the data
 * file (format in LoggingData):
 *
 *   vectorelements|VARIABLE|VALID_SINCE|NAME,NAME,...
 *       the element names (index 0, 1, ...) of a vector variable from VALID_SINCE on
 *   selection|USER|VARIABLE
 *       a variable the user has selected
 *   parameter|DEVICE|PROPERTY|FIELD|VARIABLE
 *       a field of a device property, logged as VARIABLE
 *   derivation|VARIABLE|CLASS|VALID_FROM|RETIRED_IN|CREATED_ON|VERSION|DESCRIPTION
 *       a derivation of the variable; RETIRED_IN empty while it is in use
 *
 * It also reads "hierarchyvariable" (ClientHierarchyControllerStub) and "listvariable"
 * (ClientVariableListControllerStub). Name and description patterns are SQL LIKE; the data type ALL matches every
 * type. As the client uses them, the String of getVariables(String, String, VariableDataType) is a description
 * pattern, those of getVariablesByHierarchy and getVariableListVariables are name patterns, and
 * getVariables(List) takes variable names. The user of getUserSelectedVariables is the caller's
 * (logging.client.user.name of the call's context).
 */
package cern.accdm.timeseries.access.stub;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.deriveddata.DerivationSet;
import cern.accdm.timeseries.access.domain.deriveddata.spi.DerivationImpl;
import cern.accdm.timeseries.access.domain.deriveddata.spi.DerivationSetImpl;
import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;
import cern.accdm.timeseries.access.domain.metadata.spi.JapcParameterDefinitionImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VectornumericElementsImpl;
import cern.accdm.timeseries.access.domain.metadata.spi.VectornumericElementsSetImpl;
import cern.accdm.timeseries.access.service.ClientVariableController;
import cern.accsoft.commons.util.userctx.ThreadLocalUserContext;

public class ClientVariableControllerStub implements ClientVariableController {

    private final LoggingData data;

    public ClientVariableControllerStub(LoggingData data) {
        this.data = data;
    }

    @Override
    public VariableSet getVariableListVariables(VariableList variableList, VariableDataType dataType) {
        return getVariableListVariables(variableList, "%", dataType);
    }

    @Override
    public VariableSet getVariableListVariables(VariableList variableList, String namePattern,
            VariableDataType dataType) {
        synchronized (data) {
            return attached("listvariable", String.valueOf(variableList.getVariableListId()), namePattern, dataType);
        }
    }

    @Override
    public VariableSet getVariablesByHierarchy(long hierarchyId, String namePattern, VariableDataType dataType) {
        return attached("hierarchyvariable", String.valueOf(hierarchyId), namePattern, dataType);
    }

    @Override
    public VariableSet getVariablesByHierarchy(long hierarchyId, VariableDataType dataType) {
        return getVariablesByHierarchy(hierarchyId, "%", dataType);
    }

    @Override
    public VariableSet getVariables(String namePattern, VariableDataType dataType) {
        return getVariables(namePattern, "%", dataType);
    }

    @Override
    public VariableSet getVariables(String namePattern, String descriptionPattern, VariableDataType dataType) {
        VariableSet set = new VariableSetImpl();
        for (VariableImpl variable : data.variables()) {
            if (LoggingData.like(variable.getVariableName(), namePattern)
                    && LoggingData.like(variable.getDescription(), descriptionPattern) && isOf(variable, dataType)) {
                set.addVariable(variable);
            }
        }
        return set;
    }

    @Override
    public VariableSet getVariables(List<String> names) {
        VariableSet set = new VariableSetImpl();
        for (String name : names) {
            if (data.variable(name) != null) {
                set.addVariable(data.variable(name));
            }
        }
        return set;
    }

    @Override
    public VariableSet getFundamentals(Timestamp startTimestamp, Timestamp endTimestamp, String namePattern,
            DataLocationPreferences dataLocationPrefs) {
        VariableSet set = new VariableSetImpl();
        for (Variable variable : getVariables(namePattern, VariableDataType.FUNDAMENTAL)) {
            if (!data.samples(variable.getVariableName(), startTimestamp, endTimestamp).isEmpty()) {
                set.addVariable(variable);
            }
        }
        return set;
    }

    @Override
    public VariableSet getUserSelectedVariables() {
        Map<String, ?> caller = ThreadLocalUserContext.get();
        Object user = caller == null ? null : caller.get("logging.client.user.name");
        VariableSet set = new VariableSetImpl();
        for (String[] selection : data.records("selection")) {
            if (selection[0].equals(user) && data.variable(selection[1]) != null) {
                set.addVariable(data.variable(selection[1]));
            }
        }
        return set;
    }

    @Override
    public int deleteUserSelectedVariables() {
        throw new UnsupportedOperationException("not called by the client");
    }

    @Override
    public int insertUserSelectedVariables(VariableSet variables) {
        throw new UnsupportedOperationException("not called by the client");
    }

    @Override
    public VectornumericElementsSet getVectorElements(Variable vectorNumericVariable) {
        return getVectorElementsByWindow(vectorNumericVariable, null, null);
    }

    /** The element names in force at some time of [start, end]; all of them when the window is null. */
    @Override
    public VectornumericElementsSet getVectorElementsByWindow(Variable variable, Timestamp start, Timestamp end) {
        VectornumericElementsSetImpl set = new VectornumericElementsSetImpl();
        Timestamp inForceAtStart = null;
        for (String[] record : data.records("vectorelements")) {
            Timestamp since = LoggingData.stamp(record[1]);
            if (record[0].equals(variable.getVariableName()) && start != null && !since.after(start)
                    && (inForceAtStart == null || since.after(inForceAtStart))) {
                inForceAtStart = since;
            }
        }
        for (String[] record : data.records("vectorelements")) {
            Timestamp since = LoggingData.stamp(record[1]);
            if (record[0].equals(variable.getVariableName())
                    && (start == null || since.equals(inForceAtStart) || (since.after(start) && !since.after(end)))) {
                VectornumericElementsImpl elements = new VectornumericElementsImpl();
                String[] names = record[2].split(",");
                for (int i = 0; i < names.length; i++) {
                    elements.addElement(i, names[i].trim());
                }
                set.addVectornumericElements(since, elements);
            }
        }
        return set;
    }

    @Override
    public DerivationSet getDerivations(Variable variable) {
        DerivationSetImpl set = new DerivationSetImpl();
        for (String[] d : data.records("derivation")) {
            if (d[0].equals(variable.getVariableName())) {
                set.add(new DerivationImpl(d[1], LoggingData.stamp(d[2]),
                        d[3].isEmpty() ? null : LoggingData.stamp(d[3]), LoggingData.stamp(d[4]),
                        Integer.parseInt(d[5]), d[6]));
            }
        }
        set.sortByVersionNumberAscending();
        return set;
    }

    /** The definition of the device property, or null when no field of it is logged. */
    @Override
    public JapcParameterDefinition getAcquiredParameter(String device, String property) {
        JapcParameterDefinitionImpl.JapcParameterDefinitionBuilder builder =
                new JapcParameterDefinitionImpl.JapcParameterDefinitionBuilder().setDeviceName(device)
                        .setPropertyName(property);
        for (String[] p : data.records("parameter")) {
            if (p[0].equals(device) && p[1].equals(property) && data.variable(p[3]) != null) {
                builder.addFieldVariable(p[2], data.variable(p[3]));
            }
        }
        return builder.getFieldMap().isEmpty() ? null : builder.build();
    }

    /** The variables a record of the kind attaches to the owner (a hierarchy or a list), filtered. */
    private VariableSet attached(String kind, String owner, String namePattern, VariableDataType dataType) {
        VariableSet set = new VariableSetImpl();
        for (String[] record : data.records(kind)) {
            VariableImpl variable = data.variable(record[1]);
            if (record[0].equals(owner) && variable != null && LoggingData.like(record[1], namePattern)
                    && isOf(variable, dataType)) {
                set.addVariable(variable);
            }
        }
        return set;
    }

    private static boolean isOf(Variable variable, VariableDataType dataType) {
        return dataType == VariableDataType.ALL || variable.getVariableDataType() == dataType;
    }
}
