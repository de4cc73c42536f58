/*
 * Checks LHCFillDataService's fill lookups against the data TestLoggingServer serves: one fill by
 * number, the current and last completed fills, and fills in a time window, with or without their
 * beam modes and with a beam-mode filter. One service instance, built in startServer, is used by
 * the single test.
 */
package cern.accdm.timeseries.access.client.service;

import static cern.accdm.timeseries.access.stub.LoggingData.stamp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.filldata.LHCFillSet;
import cern.accdm.timeseries.access.stub.TestLoggingServer;

public class LHCFillDataServiceTest {

    private static LHCFillDataService service;

    @BeforeClass
    public static void startServer() throws Exception {
        TestLoggingServer.start();
        service = new LHCFillDataService("MD", "md.alice");
    }

    @Test
    public void findsFillsWithTheirBeamModes() {
        // Beam modes come back in the order they occurred within fill 3001.
        LHCFill fill = service.getLHCFillAndBeamModesByFillNumber(3001);
        assertEquals(stamp("2020-03-01 20:00:00"), fill.getEndTime());
        assertArrayEquals(new BeamModeValue[] {BeamModeValue.INJPHYS, BeamModeValue.RAMP, BeamModeValue.STABLE},
                fill.getBeamModes().getBeamModeValues());
        assertEquals(stamp("2020-03-01 09:30:00"), fill.getBeamModes(BeamModeValue.RAMP).getBeamMode(0).getEndTime());
        // An unknown fill number yields null, not an exception.
        assertNull(service.getLHCFillAndBeamModesByFillNumber(9999));

        LHCFill current = service.getCurrentLHCFillAndBeamModes();
        assertEquals(3003, current.getFillNumber());
        // The fill still running has no end time.
        assertNull(current.getEndTime());
        assertEquals(3002, service.getLastCompletedLHCFillAndBeamModes().getFillNumber());

        // Both ends of the window are inclusive: 3001 ends at its start, 3003 starts at its end.
        Timestamp start = stamp("2020-03-01 20:00:00");
        Timestamp end = stamp("2020-03-03 08:00:00");
        LHCFillSet fills = service.getLHCFillsAndBeamModesInTimeWindow(start, end);
        assertArrayEquals(new int[] {3001, 3002, 3003}, fills.getFillNumbers());
        // Fill 3003 has only one beam mode so far.
        assertEquals(1, fills.getLHCFill(3003).getBeamModes().size());
        // With the start one millisecond after 3001's end and an earlier end, no fill is found, so
        // the inclusive boundary above is what kept 3001.
        assertEquals(0, service.getLHCFillsAndBeamModesInTimeWindow(stamp("2020-03-01 20:00:00.001"),
                stamp("2020-03-02 07:59:59")).size());
        BeamModeValue[] modes = {BeamModeValue.RAMP, BeamModeValue.SETUP};
        // A fill is kept if it has any of the modes: 3001 has RAMP but not SETUP and is still
        // kept, while 3002 has neither.
        assertArrayEquals(new int[] {3001, 3003},
                service.getLHCFillsAndBeamModesInTimeWindowContainingBeamModes(start, end, modes).getFillNumbers());

        LHCFillSet only = service.getLHCFillsInTimeWindow(start, end);
        assertArrayEquals(new int[] {3001, 3002, 3003}, only.getFillNumbers());
        // getLHCFillsInTimeWindow returns the same fills as above but loads none of their beam
        // modes.
        assertEquals(0, only.getLHCFill(3001).getBeamModes().size());
        LHCFillSet onlyFiltered = service.getLHCFillsInTimeWindowContainingBeamModes(start, end,
                new BeamModeValue[] {BeamModeValue.INJPHYS});
        assertArrayEquals(new int[] {3001, 3002}, onlyFiltered.getFillNumbers());
        // The beam-mode filter still applies here, yet the returned fills carry no modes.
        assertEquals(0, onlyFiltered.getLHCFill(3002).getBeamModes().size());
    }
}
