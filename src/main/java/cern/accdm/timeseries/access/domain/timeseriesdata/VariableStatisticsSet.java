package cern.accdm.timeseries.access.domain.timeseriesdata;

import java.util.Iterator;
import java.util.List;

/**
 * A collection of <tt>VariableStatistics</tt>.
 */
public interface VariableStatisticsSet extends Iterable<VariableStatistics> {

    /**
     * @param variableName the variable name
     * @return the aggregation for this variable or null if it has notbeen computed.
     */
    VariableStatistics getVariableStatistics(String variableName);

    /**
     * @param index to be returning the aggregation statistic set for this index
     * @return the aggregation for this index
     */
    VariableStatistics getVariableStatistics(int index);

    /**
     * Adds a variable statistics.
     * 
     * @param variableStatistics the variable statistics to be added
     */
    void addVariableStatistics(VariableStatistics variableStatistics);

    /**
     * Removes a variable statistics.
     * 
     * @param variableStatistics the variable statistics to be removed
     */
    void removeVariableStatistics(VariableStatistics variableStatistics);

    /**
     * @return the iterator
     */
    Iterator<VariableStatistics> iterator();

    /**
     * @return the as a list, the following set of <tt>VariableStatistics</tt>
     */
    List<VariableStatistics> getStatisticsList();

    /**
     * @return the size of this statistic set
     */
    int size();
}
