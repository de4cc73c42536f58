package cern.accdm.timeseries.access.domain.timeseriesdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

/**
 * Rows are addressed by timestamp rather than by position, and each row is returned as a list of
 * strings.
 */
public interface MultiColumnTimeseriesDataSet extends Serializable, Cloneable {

    /**
     * <p>
     * getColumnHeaders.
     * </p>
     * 
     * @return a {@link java.util.List} object.
     */
    public List<String> getColumnHeaders();

    /**
     * <p>
     * size.
     * </p>
     * 
     * @return a int.
     */
    public int size();

    /**
     * <p>
     * getRowOfData.
     * </p>
     * 
     * @param tstamp a {@link java.sql.Timestamp} object.
     * @return a {@link java.util.List} object.
     */
    public List<String> getRowOfData(Timestamp tstamp);

    /**
     * <p>
     * getTimestamps.
     * </p>
     * 
     * @return a {@link java.util.Set} object.
     */
    public Set<Timestamp> getTimestamps();
}
