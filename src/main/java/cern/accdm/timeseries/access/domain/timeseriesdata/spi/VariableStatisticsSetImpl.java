/*
 * Keeps one statistics object per variable name and merges repeated additions for the same name
 * into it. The map is a TreeMap, so iteration, the list view and position lookups all follow the
 * sorted order of the names. The first statistics added for a name is stored as given, and later
 * ones are folded into that stored object in place through its setters, so the stored object must
 * be a VariableStatisticsImpl. Counts add up, extremes widen, and the average and standard
 * deviation are recombined, weighted by count.
 */
package cern.accdm.timeseries.access.domain.timeseriesdata.spi;

import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatistics;
import cern.accdm.timeseries.access.domain.timeseriesdata.VariableStatisticsSet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VariableStatisticsSetImpl implements VariableStatisticsSet, Serializable {

	private static final long serialVersionUID = 228287734242560966L;

	/**
	 * Sorted by name with natural String ordering, so a null variable name throws
	 * NullPointerException on lookup or insertion.
	 */
	private Map<String, VariableStatistics> statistics;

	public VariableStatisticsSetImpl() {
		statistics = new TreeMap<String, VariableStatistics>();
	}

	@Override
	public void addVariableStatistics(VariableStatistics variableStatistics) {
		String variableName = variableStatistics.getVariableName();
		// Only the first statistics for a name is stored, and the caller's object becomes the
		// shared target of every later merge.
		if (!statistics.containsKey(variableName))
			statistics.put(variableName, variableStatistics);
		else {
			VariableStatistics originalStats = statistics.get(variableName);
			// process max timestamps
			Timestamp t = variableStatistics.getMaxTstamp();
			// A stored null is replaced even by an incoming null, but an incoming null never
			// overwrites a stored value; the other three extremes follow the same rule.
			if (originalStats.getMaxTstamp() == null || (t != null && t.after(originalStats.getMaxTstamp())))
				((VariableStatisticsImpl)originalStats).setMaxTstamp(t);
			// process min timestamps
			t = variableStatistics.getMinTstamp();
			if (originalStats.getMinTstamp() == null || (t != null && t.before(originalStats.getMinTstamp())))
				((VariableStatisticsImpl)originalStats).setMinTstamp(t);
			// process max values
			BigDecimal value = variableStatistics.getMaxValue();
			if (originalStats.getMaxValue() == null || (value != null && value.compareTo(originalStats.getMaxValue()) > 0))
				((VariableStatisticsImpl)originalStats).setMaxValue(value);
			// process min values
			value = variableStatistics.getMinValue();
			if (originalStats.getMinValue() == null || (value != null && value.compareTo(originalStats.getMinValue()) < 0))
				((VariableStatisticsImpl)originalStats).setMinValue(value);
			
			value = variableStatistics.getAvgValue();
			// Averages merge only when the incoming side has an average and a positive count. For
			// example, an average of 2 over 3 values and 5 over 1 value give (6 + 5) / 4 = 2.75,
			// kept at scale 10 with HALF_EVEN.
			if (value != null && variableStatistics.getValueCount() > 0) {
				BigDecimal originalAvgValue = originalStats.getAvgValue();
				// A missing original average counts as zero, so only the original count then
				// weights nothing meaningful.
				if (originalAvgValue == null)
					originalAvgValue = new BigDecimal(0);
				// first we multiply the avg with the number of values
				BigDecimal sumOriginalValues = originalAvgValue.multiply(new BigDecimal(originalStats.getValueCount()));
				BigDecimal sumVariableValues = value.multiply(new BigDecimal(variableStatistics.getValueCount()));
				// then we add the sums
				BigDecimal sumOfBoth = sumOriginalValues.add(sumVariableValues);
				// finally we divide: sumOfBoth / (origcount + addcount)
				BigDecimal avgResult = sumOfBoth.divide(new BigDecimal(variableStatistics.getValueCount()
						+ originalStats.getValueCount()), 10, RoundingMode.HALF_EVEN);
				// The two (population) deviations merge with both averages and counts:
				// variance = (n1*s1^2 + n2*s2^2 + n1*n2*(avg1-avg2)^2 / n) / n, with n = n1 + n2.
				BigDecimal originalStddev = originalStats.getStandardDeviationValue();
				BigDecimal stddev = variableStatistics.getStandardDeviationValue();
				// This runs before setAvgValue, so getAvgValue still returns the original average
				// here. Example: n1 = n2 = 1, both deviations 0, averages 0 and 2: variance = (0 +
				// 0 + 1*1*4/2) / 2 = 1, so the deviation is 1.
				if (originalStddev != null && stddev != null && originalStats.getAvgValue() != null) {
					BigDecimal originalCount = new BigDecimal(originalStats.getValueCount());
					BigDecimal count = new BigDecimal(variableStatistics.getValueCount());
					BigDecimal allCount = originalCount.add(count);
					BigDecimal variance = originalStddev.pow(2).multiply(originalCount).add(stddev.pow(2).multiply(count))
							.add(originalAvgValue.subtract(value).pow(2).multiply(originalCount).multiply(count)
									.divide(allCount, MathContext.DECIMAL128))
							.divide(allCount, MathContext.DECIMAL128);
					((VariableStatisticsImpl)originalStats).setStandardDeviationValue(
							variance.sqrt(MathContext.DECIMAL128).setScale(10, RoundingMode.HALF_EVEN));
				}
				((VariableStatisticsImpl)originalStats).setAvgValue(avgResult);
			}
			((VariableStatisticsImpl)originalStats).setValueCount(originalStats.getValueCount() + variableStatistics.getValueCount());
			// The stored object has already been changed in place, so this put keeps the same
			// key-to-object mapping.
			statistics.put(variableName, originalStats);
		}
	}

	@Override
	public VariableStatistics getVariableStatistics(String variableName) {
		// Returns null when no statistics exist for the name.
		return statistics.get(variableName);
	}

	@Override
	public VariableStatistics getVariableStatistics(int position) {
		// Copies all values for each call; position counts in name order and throws
		// IndexOutOfBoundsException when out of range.
		return getStatisticsList().get(position);
	}

	@Override
	public Iterator<VariableStatistics> iterator() {
		// Iterates the live map values in name order rather than a copy.
		return statistics.values().iterator();
	}

	@Override
	public List<VariableStatistics> getStatisticsList() {
		return new ArrayList<VariableStatistics>(statistics.values());
	}

	@Override
	public int size() {
		return statistics.size();
	}

	@Override
	public void removeVariableStatistics(VariableStatistics variableStatistics) {
		// Removal matches by variable name only, so whatever is stored under that name goes.
		statistics.remove(variableStatistics.getVariableName());
	}

}
