/*
 * Stand-in for the logging data server's fill controller (not the real server): LHC fills and their beam modes,
 * computed from these records of the data file (format in LoggingData):
 *
 *   fill|NUMBER|START|END
 *       END empty while the fill is in progress
 *   beammode|FILL|MODE|START|END
 *       MODE a BeamModeValue constant; END empty while the mode lasts
 *
 * A fill is in a window [s, e] when it starts at or before e and ends at or after s (or has not ended). The
 * "fills only" queries return the same fills with an empty beam-mode set, as the client's javadoc says (without
 * the beam-mode periods); the filtered ones keep the fills having at least one of the given modes.
 */
package cern.accdm.timeseries.access.stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.filldata.LHCFillSet;
import cern.accdm.timeseries.access.domain.filldata.spi.BeamModeImpl;
import cern.accdm.timeseries.access.domain.filldata.spi.BeamModeSetImpl;
import cern.accdm.timeseries.access.domain.filldata.spi.LHCFillImpl;
import cern.accdm.timeseries.access.domain.filldata.spi.LHCFillSetImpl;
import cern.accdm.timeseries.access.service.ClientFillDataController;

public class ClientFillDataControllerStub implements ClientFillDataController {

    private final LoggingData data;

    public ClientFillDataControllerStub(LoggingData data) {
        this.data = data;
    }

    @Override
    public LHCFill getLHCFill(int fillNumber) {
        for (LHCFillImpl fill : fills()) {
            if (fill.getFillNumber() == fillNumber) {
                return fill;
            }
        }
        return null;
    }

    @Override
    public LHCFill getLastLHCFill() {
        return last(fills(), false);
    }

    @Override
    public LHCFill getLastCompletedLHCFill() {
        return last(fills(), true);
    }

    @Override
    public LHCFillSet getLHCFills(Timestamp startTime, Timestamp endTime) {
        return inWindow(startTime, endTime, null, true);
    }

    @Override
    public LHCFillSet getLHCFillsFiltered(Timestamp startTime, Timestamp endTime, BeamModeValue[] beamModeValue) {
        return inWindow(startTime, endTime, beamModeValue, true);
    }

    @Override
    public LHCFillSet getLHCFillsOnly(Timestamp startTime, Timestamp endTime) {
        return inWindow(startTime, endTime, null, false);
    }

    @Override
    public LHCFillSet getLHCFillsOnlyFiltered(Timestamp startTime, Timestamp endTime, BeamModeValue[] beamModeValue) {
        return inWindow(startTime, endTime, beamModeValue, false);
    }

    private LHCFillSet inWindow(Timestamp start, Timestamp end, BeamModeValue[] modes, boolean withModes) {
        LHCFillSetImpl set = new LHCFillSetImpl();
        for (LHCFillImpl fill : fills()) {
            if (fill.getStartTime().after(end) || (fill.getEndTime() != null && fill.getEndTime().before(start))) {
                continue;
            }
            if (modes != null && !hasAny(fill, modes)) {
                continue;
            }
            if (!withModes) {
                fill.setBeamModes(new BeamModeSetImpl());
            }
            set.addLHCFill(fill);
        }
        return set;
    }

    private static boolean hasAny(LHCFill fill, BeamModeValue[] modes) {
        for (BeamModeValue mode : modes) {
            if (fill.containsBeamMode(mode)) {
                return true;
            }
        }
        return false;
    }

    /** The fill that started last, among the completed ones if asked. */
    private static LHCFill last(List<LHCFillImpl> fills, boolean completed) {
        LHCFill last = null;
        for (LHCFillImpl fill : fills) {
            if ((!completed || fill.getEndTime() != null)
                    && (last == null || fill.getStartTime().after(last.getStartTime()))) {
                last = fill;
            }
        }
        return last;
    }

    /** Every fill of the data, each with its beam modes in start order. */
    private List<LHCFillImpl> fills() {
        List<String[]> modeRecords = new ArrayList<String[]>(data.records("beammode"));
        Collections.sort(modeRecords, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return LoggingData.stamp(a[2]).compareTo(LoggingData.stamp(b[2]));
            }
        });
        List<LHCFillImpl> fills = new ArrayList<LHCFillImpl>();
        for (String[] f : data.records("fill")) {
            BeamModeSetImpl modes = new BeamModeSetImpl();
            for (String[] m : modeRecords) {
                if (m[0].equals(f[0])) {
                    modes.addBeamMode(new BeamModeImpl(LoggingData.stamp(m[2]), optionalStamp(m, 3),
                            BeamModeValue.valueOf(m[1])));
                }
            }
            fills.add(new LHCFillImpl(Integer.parseInt(f[0]), LoggingData.stamp(f[1]), optionalStamp(f, 2), modes));
        }
        return fills;
    }

    private static Timestamp optionalStamp(String[] record, int index) {
        return record.length > index && !record[index].isEmpty() ? LoggingData.stamp(record[index]) : null;
    }
}
