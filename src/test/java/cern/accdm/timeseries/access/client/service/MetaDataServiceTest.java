/*
 * Exercises MetaDataService's lookups on the data TestLoggingServer serves. It covers variable
 * searches by name and description pattern with a data type, by hierarchy and by variable list,
 * user selections, fundamentals in a window, vector element names, hierarchy navigation and
 * parameter definitions. One service for user md.alice is shared by all tests, with a second user
 * built where selections differ. set builds sorted expected sets so comparisons ignore order, and
 * paths reduces a HierarchySet to its sorted node paths.
 */
package cern.accdm.timeseries.access.client.service;

import static cern.accdm.timeseries.access.stub.LoggingData.stamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.Hierarchy;
import cern.accdm.timeseries.access.domain.metadata.HierarchySet;
import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

public class MetaDataServiceTest {

    private static MetaDataService service;

    @BeforeClass
    public static void startServer() throws Exception {
        TestLoggingServer.start();
        service = new MetaDataService("MD", "md.alice");
    }

    @Test
    public void searchesVariables() {
        // % matches any run of characters; the NUMERIC type excludes MD.BEAM.MODE, which the ALL
        // query below adds as the third match.
        VariableSet numeric = service.getVariablesOfDataTypeWithNameLikePattern("MD.BEAM.%", VariableDataType.NUMERIC);
        assertEquals(set("MD.BEAM.ENERGY", "MD.BEAM.INTENSITY"), numeric.getVariableNames());
        assertEquals("GeV", numeric.getVariable("MD.BEAM.ENERGY").getUnit());
        assertEquals(3, service.getVariablesOfDataTypeWithNameLikePattern("MD.BEAM.%", VariableDataType.ALL)
                .getVariableCount());
        // Both the name and the description pattern must match, on top of the data type.
        assertEquals(set("MD.BLM.RAW"), service.getVariablesOfDataTypeWithNameLikePatternAndDescLikePattern("MD.%",
                "%raw%", VariableDataType.VECTOR_NUMERIC).getVariableNames());
        assertEquals(set("MD.BLM.RAW"),
                service.getVariablesWithNameInListofStrings(Arrays.asList("MD.BLM.RAW", "MD.NONE")).getVariableNames());
        // An empty name list gives null rather than an empty set.
        assertNull(service.getVariablesWithNameInListofStrings(Collections.<String>emptyList()));

        // Node paths join levels with "->".
        Hierarchy beam = service.getHierarchyForNodePath("MD->BEAM");
        assertEquals(set("MD.BEAM.ENERGY", "MD.BEAM.INTENSITY"),
                service.getVariablesOfDataTypeAttachedToHierarchy(beam, VariableDataType.NUMERIC).getVariableNames());
        assertEquals(set("MD.BEAM.MODE"), service.getVariablesOfDataTypeWithNameLikePatternAttachedToHierarchy(beam,
                "%MODE", VariableDataType.ALL).getVariableNames());

        // The variable list comes from QuerySnapshotDataService, and the MetaDataService searches
        // below run within it.
        VariableList list = new QuerySnapshotDataService("MD", "md.alice").getVariableListWithName("MD.LIST.BEAM");
        assertEquals(set("MD.BEAM.MODE"),
                service.getVariablesOfDataTypeInVariableList(list, VariableDataType.TEXT).getVariableNames());
        assertEquals(set("MD.BEAM.INTENSITY"), service.getVariablesOfDataTypeWithNameLikePatternInVariableList(list,
                "%INTENSITY", VariableDataType.ALL).getVariableNames());

        assertEquals(set("MD.BEAM.ENERGY", "MD.BLM.PROFILE"), service.getUserSelectedVariables().getVariableNames());
        // Selected variables depend on the user the service was built for, so md.bob gets a
        // different set from md.alice.
        assertEquals(set("MD.BEAM.MODE"),
                new MetaDataService("MD", "md.bob").getUserSelectedVariables().getVariableNames());
    }

    @Test
    public void findsFundamentalsActiveInAWindow() {
        assertEquals(set("MD.FUND.PHYSICS"), service.getFundamentalsInTimeWindowWithNameLikePattern(
                stamp("2020-01-01 00:00:00"), stamp("2020-01-01 10:00:00"), "MD.FUND.%").getVariableNames());
        // A window starting one millisecond after 10:00 finds no active fundamental and returns
        // null, not an empty set.
        assertNull(service.getFundamentalsInTimeWindowWithNameLikePattern(stamp("2020-01-01 10:00:00.001"),
                stamp("2020-01-02 09:00:00"), "MD.FUND.%"));
    }

    @Test
    public void readsVectorElementNames() {
        VariableSet vectors = service.getVariablesOfDataTypeWithNameLikePattern("MD.BLM.%",
                VariableDataType.VECTOR_NUMERIC);
        Variable profile = vectors.getVariable("MD.BLM.PROFILE");
        VectornumericElementsSet all = service.getVectorElements(profile);
        assertEquals(3, all.size());
        // The stamp asked for matches none of the stored stamps exactly, yet one element set is
        // returned, and its index 3 is named "BLM4".
        assertEquals("BLM4", all.getVectornumericElements(stamp("2020-07-01 00:00:00")).getElementName(3));
        VectornumericElementsSet window = service.getVectorElementsInTimeWindow(profile,
                stamp("2020-03-01 00:00:00"), stamp("2020-12-31 00:00:00"));
        // Though the window starts in March, the January element set comes back with the June one.
        assertEquals(set(stamp("2020-01-01 00:00:00"), stamp("2020-06-01 00:00:00")), window.getTimestamps());
        // A vector variable with no element names gives null.
        assertNull(service.getVectorElements(vectors.getVariable("MD.BLM.RAW")));
    }

    @Test
    public void navigatesHierarchies() {
        Hierarchy md = service.getHierarchyForNodePath("MD");
        // The level counts path segments: "MD" is level 1 and "MD->BEAM->INJECTION" is level 3.
        assertEquals(1, md.getNodeLevel());
        TreeSet<String> top = paths(service.getTopLevelHierarchies());
        // Top-level hierarchies hold root nodes only, never their children.
        assertTrue(top.contains("MD") && !top.contains("MD->BEAM"));
        assertEquals(set("MD->BEAM", "MD->BLM"), paths(service.getHierarchyChildNodes(md)));
        Hierarchy injection = service.getHierarchyForNodePath("MD->BEAM->INJECTION");
        assertEquals(3, injection.getNodeLevel());
        // The parent is resolved within the full set of hierarchies from getAllHierarchies.
        assertEquals("MD->BEAM", service.getAllHierarchies().getParentHierarchy(injection).getNodePath());
        assertNull(service.getHierarchyForNodePath("MD->NONE"));
        Variable intensity = service.getVariablesWithNameInListofStrings(Arrays.asList("MD.BEAM.INTENSITY"))
                .getVariable(0);
        // A variable can hang under both a node and its child, and both paths are reported.
        assertEquals(set("MD->BEAM", "MD->BEAM->INJECTION"), paths(service.getHierarchiesForVariable(intensity)));
    }

    @Test
    public void definesParametersByDeviceAndProperty() {
        JapcParameterDefinition definition = service.getJapcParameterDefinitionForDeviceAndPropertyName("MD.BPM",
                "Acquisition");
        // The field map is keyed by field name, and each field maps to its own typed variable.
        assertEquals(set("intensity", "profile"), definition.getFieldMap().keySet());
        assertEquals(VariableDataType.VECTOR_NUMERIC, definition.getVariableForField("profile").getVariableDataType());
        assertNull(service.getJapcParameterDefinitionForDeviceAndPropertyName("MD.BPM", "None"));
    }

    private static TreeSet<String> paths(HierarchySet set) {
        TreeSet<String> paths = new TreeSet<String>();
        // getAllHierachies is the accessor's name as spelled on HierarchySet.
        for (Hierarchy hierarchy : set.getAllHierachies()) {
            paths.add(hierarchy.getNodePath());
        }
        return paths;
    }

    /**
     * SafeVarargs silences the heap-pollution warning on a generic varargs method. It is
     * package-visible and static so QuerySnapshotDataServiceTest can import it. Elements must be
     * Comparable for the TreeSet, as String and Timestamp are.
     */
    @SafeVarargs
    static <T> TreeSet<T> set(T... values) {
        return new TreeSet<T>(Arrays.asList(values));
    }
}
