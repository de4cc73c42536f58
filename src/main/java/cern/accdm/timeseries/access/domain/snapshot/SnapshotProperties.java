/*
 * Describes a request's settings as paired getters and setters covering the time range, variable
 * selections, derivation, output and file format, multi-file splitting, chart and correlation
 * options, and the dynamic end-time parameters. SnapshotPropertiesImpl, built by
 * SnapshotPropertiesFactory, keeps each pair in one field, so the value set is the value read
 * back. The one exception is setDatasourcePreferences, which has no getter and instead overwrites
 * what getDataLocationPreferences returns. Being Serializable, an instance can be written out
 * together with the SnapshotImpl that holds it.
 */
package cern.accdm.timeseries.access.domain.snapshot;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.datasource.DatasourcePreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;

import java.io.Serializable;
import java.sql.Timestamp;

/*
 * The snapshot properties collect all of the user's input for a request
 */
public interface SnapshotProperties extends Serializable {
	Timestamp getEndTime();

	void setEndTime(Timestamp endTime);

	Timestamp getStartTime();

	void setStartTime(Timestamp startTime);

	DataLocationPreferences getDataLocationPreferences();

	/**
	 * This has no matching getter. In SnapshotPropertiesImpl it replaces the data location
	 * preferences with the ones the datasource returns, so whichever of this and
	 * setDataLocationPreferences runs last decides the stored value.
	 */
	void setDatasourcePreferences(DatasourcePreferences datasource);

	void setDataLocationPreferences(DataLocationPreferences dataLocationPreferences);

	DerivationSelection getDerivationSelection();

	void setDerivationSelection(DerivationSelection derivationSelection);

	Timestamp getDerivationTime();

	void setDerivationTime(Timestamp derivationTime);

	LoggingTimeZone getTimeZone();

	void setTimeZone(LoggingTimeZone timeZone);

	String getSelectionOutput();

	void setSelectionOutput(String selectionOutput);

	VariableSet getSelectedVariables();

	void setSelectedVariables(VariableSet selectedVariables);

	VariableSet getFundamentalFilters();

	void setFundamentalFilters(VariableSet fundamentalFilters);

	TimescalingProperties getTimescalingProperties();

	void setTimescalingProperties(TimescalingProperties timescalingProperties);

	Variable getDrivingVariable();

	void setDrivingVariable(Variable drivingVariable);

	boolean isLastValueSearchedIfNoDataFound();

	void setLastValueSearchedIfNoDataFound(
			boolean lastValueSearchedIfNoDataFound);

	boolean isLastValueAligned();

	void setLastValueAligned(boolean lastValueAligned);

	boolean isSelectableTimestampsIncluded();

	void setSelectableTimestampsIncluded(boolean selectableTimestampsIncluded);

	boolean isDistributionChartIncluded();

	void setDistributionChartIncluded(boolean distributionChartIncluded);

	boolean isMetaDataIncluded();

	void setMetaDataIncluded(boolean metaDataIncluded);

	String getFileFormat();

	void setFileFormat(String string);

	boolean isGroupByTimestamp();

	void setGroupByTimestamp(boolean groupByTimestamp);

	boolean isMultiFilesActivated();

	void setMultiFilesActivated(boolean multiFilesActivated);

	/**
	 * SnapshotPropertiesImpl starts this at 0 and keeps any int it is given, negative ones
	 * included, without checking it against isMultiFilesActivated.
	 */
	int getNoOfIntervalsForMultiFiles();

	void setNoOfIntervalsForMultiFiles(int noOfIntervalsForMultiFiles);

	LoggingTimeInterval getTimeIntervalTypeForMultiFiles();

	void setTimeIntervalTypeForMultiFiles(
			LoggingTimeInterval timeIntervalTypeForMultiFiles);

	/**
	 * SnapshotPropertiesImpl defaults this to "Versus Time", so a fresh request reports that chart
	 * type before any setter runs.
	 */
	String getChartType();

	void setChartType(String chartType);

	/**
	 * This flag and getDynamicDuration are held apart from getEndTime; the shown implementation
	 * never derives or changes the end time from them.
	 */
	boolean isEndTimeDynamic();

	void setEndTimeDynamic(boolean endTimeDynamic);

	Variable getXAxisVariable();

	void setXAxisVariable(Variable variableName);

	int getCorrelationSettingScale();

	void setCorrelationSettingScale(int correlationSettingScale);

	LoggingTimeInterval getCorrelationSettingFreq();

	void setCorrelationSettingFreq(LoggingTimeInterval correlationSettingFreq);

	/**
	 * Dynamic Duration is set in minutes
	 */
	int getDynamicDuration();

	void setDynamicDuration(int durationInMinutes);

	/**
	 * In SnapshotPropertiesImpl this and getTime are free-form strings that are stored without
	 * being parsed or checked.
	 */
	String getPriorTime();

	void setPriorTime(String priorTime);
	
	/**
	 * Get timestamp for Fill from timestamp 
	 */
	String getTime();

	/**
	 * set timestamp for Fill from timestamp
	 */
	void setTime(String time);
}
