/*
 * Creates an empty TimeseriesDataSetImpl named after the given variable and returns it as the
 * TimeseriesDataSet interface, so callers need not use the implementation class or its
 * setVariableName.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata;

import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;

import java.io.Serializable;

public class TimeseriesDataSetFactory implements Serializable {
    private static final long serialVersionUID = 488426378486715044L;

    /**
     * Utility method to construct a TimeseriesDataSet.
     * 
     * @return a TimeseriesDataSet.
     */
    public static TimeseriesDataSet newTimeseriesDataSet(String variableName) {
        TimeseriesDataSetImpl timeSeriesDataSet = new TimeseriesDataSetImpl();
        timeSeriesDataSet.setVariableName(variableName);
        return timeSeriesDataSet;
    }

}
