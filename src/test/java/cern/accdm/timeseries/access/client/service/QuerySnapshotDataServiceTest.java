/*
 * Runs QuerySnapshotDataService's variable-list and snapshot operations end to end against
 * TestLoggingServer. It queries by owner, group and public visibility, then creates, edits and
 * deletes, checking each change by reading it back through the service or through MetaDataService.
 * Each test changes server state step by step, so later assertions depend on earlier ones, and it
 * deletes what it created at the end. The names overloads flatten result sets into sorted sets to
 * compare with MetaDataServiceTest.set.
 */
package cern.accdm.timeseries.access.client.service;

import static cern.accdm.timeseries.access.client.service.MetaDataServiceTest.set;
import static cern.accdm.timeseries.access.stub.LoggingData.stamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableListSet;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableListImpl;
import cern.accdm.timeseries.access.domain.snapshot.Snapshot;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotFactory;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotProperties;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotPropertiesFactory;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotSet;
import cern.accdm.timeseries.access.domain.snapshot.spi.SnapshotImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

public class QuerySnapshotDataServiceTest {

    private static QuerySnapshotDataService service;

    private static MetaDataService metaData;

    @BeforeClass
    public static void startServer() throws Exception {
        TestLoggingServer.start();
        metaData = new MetaDataService("MD", "md.alice");
        service = new QuerySnapshotDataService("MD", "md.alice");
    }

    @Test
    public void queriesCreatesEditsAndDeletesVariableLists() {
        // md.alice owns only MD.LIST.BEAM, so the owner queries below all return it or nothing.
        assertEquals(set("MD.LIST.BEAM"), names(service.getVariableListsOfUser("md.alice")));
        assertEquals(set("MD.LIST.BEAM"),
                names(service.getVariableListsOfUserWithNameLikeAndDescLike("md.alice", "MD.%", "Beam%")));
        assertEquals(set(), names(service.getVariableListsOfUserWithNameLikeAndDescLike("md.alice", "MD.%", "Loss%")));
        // Group lists differ by user: md.alice sees MD.LIST.LOSSES while md.bob, with a narrower
        // pattern, sees none.
        assertEquals(set("MD.LIST.LOSSES"), names(service.getGroupVariableListsForUserWithNameLike("md.alice", "%", "%")));
        assertEquals(set(), names(service.getGroupVariableListsForUserWithNameLike("md.bob", "MD.%", "%")));
        assertEquals(set("MD.LIST.BEAM"), names(service.getPublicVariableListsWithNameLikeAndDescPattern("MD.%", "%")));

        // The id starts at -1; saving writes the new id back into this same object, which every
        // later call here passes to the server.
        VariableList list = new VariableListImpl(-1, "Study", "MD.LIST.STUDY");
        service.saveNewVariableList(list);
        assertTrue(list.getVariableListId() > 302);
        assertEquals(set("MD.LIST.BEAM", "MD.LIST.STUDY"), names(service.getVariableListsOfUser("md.alice")));
        // The count returned is of variables added; in the next call ENERGY is already in the
        // list, so only MODE is added and 1 is returned, giving 3 in total.
        assertEquals(2, service.insertVariableListVariables(variables("MD.BEAM.INTENSITY", "MD.BEAM.ENERGY"), list));
        assertEquals(1, service.insertVariableListVariables(variables("MD.BEAM.ENERGY", "MD.BEAM.MODE"), list));
        assertEquals(3, metaData.getVariablesOfDataTypeInVariableList(list, VariableDataType.ALL).getVariableCount());
        // Replace discards the current three and reports the one variable now in the list.
        assertEquals(1, service.replaceVariableListVariables(variables("MD.BLM.PROFILE"), list));
        assertEquals(set("MD.BLM.PROFILE"),
                metaData.getVariablesOfDataTypeInVariableList(list, VariableDataType.ALL).getVariableNames());

        // After this update md.bob is the owner, the list is public, and it has one reading group
        // and one writing group; md.alice then finds it among her group lists.
        VariableList updated = service.updateVariableList(list, "MD.LIST.RENAMED", "Renamed", "md.bob", true, null,
                null, new String[] {"md-readers"}, new String[] {"md-operators"});
        assertEquals("md.bob", updated.getUserName());
        assertEquals(Arrays.asList("md-readers"), updated.getReadingGroups());
        assertEquals(Arrays.asList("md-operators"), updated.getWritingGroups());
        assertEquals(set("MD.LIST.RENAMED"), names(service.getGroupVariableListsForUserWithNameLike("md.alice",
                "%RENAMED", "%")));
        // The second update clears the public flag and passes a different set of group arrays,
        // after which md.alice no longer sees the list among her group lists.
        updated = service.updateVariableList(updated, "MD.LIST.RENAMED", "Renamed", "md.bob", false, null,
                new String[] {"md-operators"}, null, null);
        assertEquals(set(), names(service.getGroupVariableListsForUserWithNameLike("md.alice", "%RENAMED", "%")));
        // md.bob now owns both MD.LIST.LOSSES and the renamed list.
        assertEquals(set("MD.LIST.LOSSES", "MD.LIST.RENAMED"), names(service.getVariableListsOfUser("md.bob")));

        // Only the one variable left after the replace is removed.
        assertEquals(1, service.deleteVariableListVariables(list));
        // The list is deleted through the original object, whose id still identifies it after the
        // rename.
        service.deleteVariableList(list);
        assertNull(service.getVariableListWithName("MD.LIST.RENAMED"));
        try {
            // Deleting a list the server does not hold fails with error code 7.
            service.deleteVariableList(new VariableListImpl(-1, "none", "none"));
            fail();
        } catch (DataAccessException e) {
            assertEquals(7, e.getErrorCode());
        }
    }

    @Test
    public void queriesCreatesUpdatesAndDeletesSnapshots() {
        // The window is [after, before]: of alice's snapshots (created 2020-02-01 and 2020-02-10) only the first.
        SnapshotSet found = service.getUserSnapshotsWithNameLikeAndDescLikeCreatedInTimeWindow("MD.%", "%", "md.alice",
                stamp("2020-01-01 00:00:00"), stamp("2020-02-05 00:00:00"));
        // The search returns snapshots without their properties; getSnapshotWithAttributes below
        // loads them.
        assertEquals(set("MD.SNAP.RAMP"), names(found));
        // Null bounds leave the creation time unrestricted, and the owner pattern md.% covers
        // every MD user.
        assertEquals(set("MD.SNAP.MODES", "MD.SNAP.RAMP"), names(service.getPublicSnapshots("MD.%", "%", "md.%", null,
                null)));
        Snapshot ramp = found.getSnapshot("MD.SNAP.RAMP");
        assertNull(ramp.getSnapshotProperties());
        assertEquals(set("MD.BEAM.ENERGY", "MD.BEAM.INTENSITY"),
                service.getSnapshotWithAttributes(ramp).getSnapshotProperties().getSelectedVariables().getVariableNames());

        SnapshotProperties request = SnapshotPropertiesFactory.newTimberRequest();
        request.setStartTime(stamp("2020-01-01 00:00:00"));
        request.setSelectedVariables(variables("MD.BEAM.MODE"));
        // The new snapshot selects MD.BEAM.MODE from 2020-01-01 and starts out non-public.
        Snapshot created = service.createSnapshot(SnapshotFactory.createSnapshot("MD.SNAP.NEW", "New", "md.alice",
                null, null, false, "1.0", request));
        // The id is read through SnapshotImpl, as the Snapshot interface offers no accessor for
        // it.
        assertTrue(((SnapshotImpl) created).getSnapshotId() > 303);
        // Null bounds on the creation window still find the snapshot just created.
        assertEquals(set("MD.SNAP.NEW"), names(service.getUserSnapshotsWithNameLikeAndDescLikeCreatedInTimeWindow(
                "MD.SNAP.NEW", "%", "md.alice", null, null)));

        // The name, visibility and properties are all changed on the returned object, and
        // updateSnapshot sends them together.
        created.setSnapshotName("MD.SNAP.RENAMED");
        created.setVisibleToPublic(true);
        request.setSelectedVariables(variables("MD.BLM.PROFILE"));
        created.setSnapshotProperties(request);
        service.updateSnapshot(created);
        // The rename and the public flag both took effect, since the snapshot now turns up in the
        // public search under its new name.
        assertEquals(set("MD.SNAP.RENAMED"), names(service.getPublicSnapshots("MD.SNAP.%NAMED", "%", "%", null, null)));
        assertEquals(set("MD.BLM.PROFILE"), service.getSnapshotWithAttributes(created).getSnapshotProperties()
                .getSelectedVariables().getVariableNames());

        service.deleteSnapshot(created);
        // After deletion the public search finds nothing under the new name.
        assertEquals(set(), names(service.getPublicSnapshots("MD.SNAP.%NAMED", "%", "%", null, null)));
    }

    private static VariableSet variables(String... names) {
        // Names are resolved through MetaDataService, so the sets carry the server's own Variable
        // data.
        return metaData.getVariablesWithNameInListofStrings(Arrays.asList(names));
    }

    private static TreeSet<String> names(VariableListSet lists) {
        return new TreeSet<String>(lists.getVariableListNames());
    }

    private static TreeSet<String> names(SnapshotSet snapshots) {
        TreeSet<String> names = new TreeSet<String>();
        // Snapshot names are collected into a sorted set, so the order of the result set does not
        // matter.
        for (Snapshot snapshot : snapshots) {
            names.add(snapshot.getSnapshotName());
        }
        return names;
    }
}
