/*
 * Holds a request's settings as plain mutable fields behind the SnapshotProperties interface. Each
 * setter stores its argument as given and each getter returns the stored reference, with no
 * copying, validation or cross-field checks. The only setter that reads from its argument is
 * setDatasourcePreferences, which takes the data location preferences out of a
 * DatasourcePreferences and overwrites the field set by setDataLocationPreferences. A new instance
 * starts with null objects, false flags, zero counts and a "Versus Time" chart type.
 */
package cern.accdm.timeseries.access.domain.snapshot.spi;

import cern.accdm.timeseries.access.domain.constants.DerivationSelection;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.datasource.DatasourcePreferences;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.snapshot.SnapshotProperties;

import java.sql.Timestamp;

public class SnapshotPropertiesImpl implements SnapshotProperties {

	/**
	 * Fixed stream version for Java serialization; changing it makes instances serialized earlier
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8051375954072799970L;

	/**
	 * Written both by setDataLocationPreferences and by setDatasourcePreferences, and each of them
	 * replaces it wholesale.
	 */
	private DataLocationPreferences dataLocationPreferences = null;

	private DerivationSelection derivationSelection = null;

	private Timestamp derivationTime = null;

	/**
	 * The getter returns the same Timestamp instance that was set, and Timestamp is mutable, so a
	 * caller that changes it afterwards changes this request too; the same holds for startTime and
	 * derivationTime.
	 */
	private Timestamp endTime = null;

	private VariableSet fundamentalFilters = null;

	private VariableSet selectedVariables = null;

	/**
	 * Free-form string stored as given; nothing here restricts its values, and fileFormat is
	 * treated the same way.
	 */
	private String selectionOutput = null;

	private Timestamp startTime = null;

	private LoggingTimeZone timeZone = null;

	/**
	 * Primitive flags like this one read false until their setter is called.
	 */
	private boolean selectableTimestampsIncluded;

	private boolean distributionChartIncluded;

	private boolean metaDataIncluded;

	/**
	 * Every non-transient field is written on serialization, so each object stored here must
	 * itself be serializable, or writing the request fails with NotSerializableException.
	 */
	private TimescalingProperties timescalingProperties;

	private Variable drivingVariable;

	private String fileFormat;

	private boolean lastValueAligned;

	private boolean lastValueSearchedIfNoDataFound;

	/**
	 * Zero until set, and any int is accepted, negative values included.
	 */
	private int noOfIntervalsForMultiFiles = 0;

	/**
	 * Null until set even though the interval count starts at 0, so code reading both must handle
	 * a null interval type next to a zero count.
	 */
	private LoggingTimeInterval timeIntervalTypeForMultiFiles;

	private boolean multiFilesActivated;

	private boolean groupByTimestamp;

	/**
	 * The only field with a non-empty default: a new instance reports this chart type before
	 * setChartType runs, and setting null clears it.
	 */
	private String chartType = "Versus Time";

	private boolean endTimeDynamic = false;

	private Variable xAxisVariable;

	/**
	 * Starts at 0 while correlationSettingFreq starts at null; the two are set independently and
	 * never checked against each other.
	 */
	private int correlationSettingScale = 0;

	private LoggingTimeInterval correlationSettingFreq = null;

	/**
	 * Minutes, according to the interface; stored as given, with no link to endTime or
	 * endTimeDynamic.
	 */
	private int dynamicDuration = 0;

	/**
	 * Kept as raw strings, together with priorTime; no format is parsed or enforced here.
	 */
	private String time;
	private String priorTime;

	@Override
    public DataLocationPreferences getDataLocationPreferences() {
		return dataLocationPreferences;
	}

	@Override
    public void setDataLocationPreferences(DataLocationPreferences dataLocationPreferences) {
		this.dataLocationPreferences = dataLocationPreferences;
	}

	/**
	 * For example, setDataLocationPreferences(a) followed by setDatasourcePreferences(d) leaves
	 * getDataLocationPreferences() returning d.getDataLocationPreferences(), not a.
	 */
	@Override
	public void setDatasourcePreferences(DatasourcePreferences datasource) {
		// A null datasource throws NullPointerException here. A null result from the datasource is
		// stored as is and clears any earlier value.
		this.dataLocationPreferences=datasource.getDataLocationPreferences();
	}

	@Override
    public DerivationSelection getDerivationSelection() {
		return derivationSelection;
	}

	@Override
    public void setDerivationSelection(DerivationSelection derivationSelection) {
		this.derivationSelection = derivationSelection;
	}

	@Override
    public Timestamp getDerivationTime() {
		return derivationTime;
	}

	@Override
    public void setDerivationTime(Timestamp derivationTime) {
		this.derivationTime = derivationTime;
	}

	@Override
    public Timestamp getEndTime() {
		return endTime;
	}

	@Override
    public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	@Override
    public VariableSet getFundamentalFilters() {
		return fundamentalFilters;
	}

	@Override
    public void setFundamentalFilters(VariableSet fundamentalFilters) {
		this.fundamentalFilters = fundamentalFilters;
	}

	@Override
    public VariableSet getSelectedVariables() {
		return selectedVariables;
	}

	@Override
    public void setSelectedVariables(VariableSet selectedVariables) {
		this.selectedVariables = selectedVariables;
	}

	@Override
    public String getSelectionOutput() {
		return selectionOutput;
	}

	@Override
    public void setSelectionOutput(String selectionOutput) {
		this.selectionOutput = selectionOutput;
	}

	@Override
    public Timestamp getStartTime() {
		return startTime;
	}

	@Override
    public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	@Override
    public LoggingTimeZone getTimeZone() {
		return timeZone;
	}

	@Override
    public void setTimeZone(LoggingTimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
    public boolean isSelectableTimestampsIncluded() {
		return selectableTimestampsIncluded;
	}

	@Override
    public void setSelectableTimestampsIncluded(boolean selectableTimestampsIncluded) {
		this.selectableTimestampsIncluded = selectableTimestampsIncluded;
	}

	@Override
    public boolean isDistributionChartIncluded() {
		return distributionChartIncluded;
	}

	@Override
    public void setDistributionChartIncluded(boolean distributionChartIncluded) {
		this.distributionChartIncluded = distributionChartIncluded;
	}

	@Override
    public boolean isMetaDataIncluded() {
		return metaDataIncluded;
	}

	@Override
    public void setMetaDataIncluded(boolean metaDataIncluded) {
		this.metaDataIncluded = metaDataIncluded;
	}

	@Override
    public TimescalingProperties getTimescalingProperties() {
		return timescalingProperties;
	}

	@Override
    public void setTimescalingProperties(TimescalingProperties timescalingProperties) {
		this.timescalingProperties = timescalingProperties;
	}

	@Override
    public Variable getDrivingVariable() {
		return this.drivingVariable;
	}

	@Override
    public String getFileFormat() {
		return this.fileFormat;
	}

	@Override
    public boolean isLastValueAligned() {
		return this.lastValueAligned;
	}

	@Override
    public boolean isLastValueSearchedIfNoDataFound() {
		return this.lastValueSearchedIfNoDataFound;
	}

	@Override
    public void setDrivingVariable(final Variable variable) {
		this.drivingVariable = variable;
	}

	@Override
    public void setFileFormat(final String fileFormat) {
		this.fileFormat = fileFormat;
	}

	@Override
    public void setLastValueAligned(final boolean lastValueAligned) {
		this.lastValueAligned = lastValueAligned;
	}

	@Override
    public void setLastValueSearchedIfNoDataFound(final boolean lastValueSearchedIfNoDataFound) {
		this.lastValueSearchedIfNoDataFound = lastValueSearchedIfNoDataFound;
	}

	@Override
	public int getNoOfIntervalsForMultiFiles() {
		return this.noOfIntervalsForMultiFiles;
	}

	@Override
	public LoggingTimeInterval getTimeIntervalTypeForMultiFiles() {
		return this.timeIntervalTypeForMultiFiles;
	}

	@Override
    public boolean isGroupByTimestamp() {
		return groupByTimestamp;
	}

	@Override
    public boolean isMultiFilesActivated() {
		return multiFilesActivated;
	}

	@Override
    public void setGroupByTimestamp(final boolean groupByTimestamp) {
		this.groupByTimestamp = groupByTimestamp;
	}

	@Override
    public void setMultiFilesActivated(final boolean multiFilesActivated) {
		this.multiFilesActivated = multiFilesActivated;
	}

	@Override
    public void setNoOfIntervalsForMultiFiles(final int noIntervals) {
		this.noOfIntervalsForMultiFiles = noIntervals;
	}

	@Override
    public void setTimeIntervalTypeForMultiFiles(final LoggingTimeInterval loggingTimeInterval) {
		this.timeIntervalTypeForMultiFiles = loggingTimeInterval;
	}

	@Override
	public String getChartType() {
		return chartType;
	}

	@Override
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	@Override
	public boolean isEndTimeDynamic() {
		return endTimeDynamic;
	}

	@Override
	public void setEndTimeDynamic(boolean endTimeDynamic) {
		this.endTimeDynamic = endTimeDynamic;
	}

	@Override
	public Variable getXAxisVariable() {
		return this.xAxisVariable;
	}

	@Override
	public void setXAxisVariable(final Variable xAxisVariable) {
		this.xAxisVariable = xAxisVariable;
	}

	@Override
	public int getCorrelationSettingScale() {
		return this.correlationSettingScale;
	}

	@Override
	public void setCorrelationSettingScale(final int correlationSettingScale) {
		this.correlationSettingScale = correlationSettingScale;
	}

	@Override
	public LoggingTimeInterval getCorrelationSettingFreq() {
		return this.correlationSettingFreq;
	}

	@Override
	public void setCorrelationSettingFreq(final LoggingTimeInterval correlationSettingFreq) {
		this.correlationSettingFreq = correlationSettingFreq;
	}

	@Override
	public int getDynamicDuration() {
		return this.dynamicDuration;
	}

	@Override
	public String getPriorTime() {
		return this.priorTime;
	}

	@Override
	public String getTime() {
		return this.time;
	}

	@Override
	public void setDynamicDuration(final int dynamicDuration) {
		this.dynamicDuration = dynamicDuration;
	}

	@Override
	public void setPriorTime(final String priorTime) {
		this.priorTime = priorTime;
	}

	@Override
	public void setTime(final String time){
		this.time = time;
	}
}
