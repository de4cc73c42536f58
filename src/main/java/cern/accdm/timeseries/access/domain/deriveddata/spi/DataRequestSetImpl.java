/*
 * Sorted map from caller-chosen keys to data requests; the two add methods build requests that
 * differ only in method name, and getTimeseriesData reads back the data set stored on a request.
 */
package cern.accdm.timeseries.access.domain.deriveddata.spi;

import cern.accdm.timeseries.access.domain.deriveddata.DataRequest;
import cern.accdm.timeseries.access.domain.deriveddata.DataRequestSet;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.TreeMap;

public class DataRequestSetImpl extends TreeMap<String,DataRequest> implements DataRequestSet, Serializable {

    private static final long serialVersionUID = -7803063022424982063L;

    /**
     * Slot 0 of the arguments is left null for setVariable to fill; the two timestamps take slots
     * 1 and 2, matching the declared parameter types. Adding under an existing key replaces the
     * earlier request.
     */
    public void addDataSetRequest(String key, String variableName, Timestamp timestamp1, Timestamp timestamp2) {
        this.put(key, new DataRequestImpl(variableName, "getDataInTimeWindow",
												new Class[] { Variable.class, Timestamp.class, Timestamp.class }, 
												new Object[] { null, timestamp1, timestamp2 }));
    }

    /**
     * The key must already be present, since get returns null for an absent key and the chained
     * call would then fail.
     */
    public TimeseriesDataSet getTimeseriesData(String key) {
        return get(key).getDataSet();
    }

    public void addDataSetAndLastRequest(String key, String variableName, Timestamp timestamp1, Timestamp timestamp2) {
        this.put(key, new DataRequestImpl(variableName, "getDataInTimeWindowAndLastDataPriorToTimeWindowWithinDefaultInterval",
        										new Class[] { Variable.class, Timestamp.class, Timestamp.class }, 
												new Object[] { null, timestamp1, timestamp2 }));
    }

}
