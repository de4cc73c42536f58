/*
 * Records how a requested time-series data set was produced: the variable, the time window,
 * timescaling, fundamental filtering, value filtering, alignment and the derivations (corrections)
 * applied. Fields are filled through setters and addDerivationsApplied, and each is* query counts
 * a step as applied simply when its field is non-null or true. Name, type and unit come from the
 * attached Variable when one is set, and otherwise from the plain fields. getMetaDataInfo renders
 * all of this as readable text, and lists corrections with their version and time range in the
 * given time zone.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.deriveddata.ApplicableDerivation;
import cern.accdm.timeseries.access.domain.metadata.TimeseriesDataSetMetaData;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.util.DateUtils;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * TimeseriesDataSetMetaData Bean
 */
public class TimeseriesDataSetMetaDataImpl implements TimeseriesDataSetMetaData {

    private static final long serialVersionUID = 5243848831871295334L;

    private TimescalingProperties timescaleProperties = null;

    private String drivingVariableName = null;

    private FilterValue filterValue = null;

    /**
     * These are the values that filterValue was applied with; setValueFiltered sets both together,
     * and getMetaDataInfo prints them after the filter.
     */
    private Object[] filterValues = null;

    private Set<String> fundamentals = null;

    /**
     * Holds the derivation lists keyed by variable name, in sorted key order. It stays null until
     * the first addDerivationsApplied call, and isCorrected tests exactly that.
     */
    private TreeMap<String, List<ApplicableDerivation>> derivationsAppliedForVariable = null;
    
    /**
     * When true, getMetaDataInfo adds a warning that only the timestamps are meaningful.
     */
    private boolean dataDistribution = false;
    
    private Timestamp startTimeRequest = null;
    
    private Timestamp endTimeRequest = null;
    
    /**
     * The name, type and unit fields are fallbacks, read only while variable is null.
     */
    private String variableName;
    
    private VariableDataType variableDataType;
    
    private String unit;
    
    private Variable variable;
    
    @Override
    public boolean areTimestampsAligned() {
        // Alignment is inferred only from a driving variable name being present.
        return this.drivingVariableName != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VariableDataType getDataType() {
        // An attached Variable takes precedence, so setDataType has no visible effect once a
        // variable is set; getUnit and getVariableName follow the same rule.
        if(variable != null) {
            return variable.getVariableDataType();
        } else {
            return variableDataType;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TreeMap<String, List<ApplicableDerivation>> getDerivationsAppliedForVariable() {
        return derivationsAppliedForVariable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDrivingVariableName() {
        return drivingVariableName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterValue getFilterValue() {
        return filterValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getFilterValues() {
        return filterValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getFundamentalNames() {
        return fundamentals;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TimescalingProperties getTimescaleProperties() {
        return timescaleProperties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUnit() {
        if(variable != null) {
            return variable.getUnit();
        } else {
            return unit;
        }
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getVariableName() {
        if(variable != null) {
            return variable.getVariableName();
        } else {
            return variableName;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCorrected() {
        // Becomes true after any addDerivationsApplied call, even one that passes an empty list.
        return derivationsAppliedForVariable != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDataDistribution() {
        return dataDistribution;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFundamentalFiltered() {
        // Any non-null set counts, including an empty one.
        return fundamentals != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTimescaledApplied() {
        // Any non-null properties object counts as timescaling applied; its contents are not
        // inspected.
        return timescaleProperties != null;
    }

    /**
     * Sets the timescaling properties applied.
     * @param timescaleProperties the timescaling properties
     */
    public void setTimescaleProperties(TimescalingProperties timescaleProperties) {
        this.timescaleProperties = timescaleProperties;
    }

    /**
     * Method to set the fundamentals the data was filtered by
     */
    public void setFundamentalNames(Set<String> fundamentalNames) {
        this.fundamentals = fundamentalNames;
    }

    /**
     * Method to add the derivations applied for a variable, unless already present
     */
    public void addDerivationsApplied(String variableName , List<ApplicableDerivation> derivationsApplied) {
        
        // The map is created lazily, so isCorrected stays false until the first list is added.
        if(derivationsAppliedForVariable == null){
            derivationsAppliedForVariable = new TreeMap<String, List<ApplicableDerivation>>();
        }
        // The first list wins: a later call with the same variable name is ignored rather than
        // merged.
        if(!derivationsAppliedForVariable.containsKey(variableName)){
            derivationsAppliedForVariable.put(variableName, derivationsApplied);    
        }
    }
    
    public String getMetaDataInfo(LoggingTimeZone timeZone){
        StringBuilder content = new StringBuilder();
        
        // Sections are appended in a fixed order: variable info, fundamentals, timescaling, value
        // filter, alignment, distribution, then corrections.
        if (variable != null) {
            content.append(variable.getMetaDataInfo());
        } else {
            content.append("Name:" + this.variableName + "\n");
            content.append("Type:" + this.variableDataType + "\n");
            content.append("Unit:" + this.unit + "\n");
        }
        if(fundamentals != null){
            content.append("!! Data was filtered by ");
            for(String fundamental : fundamentals){
                // Each fundamental is followed by a comma and a newline, in the set's iteration
                // order. For example, {A, B} renders as "A, \nB, \n" and then a blank line.
                content.append(fundamental +", \n");    
            }
            content.append("\n");
        }

        if(timescaleProperties != null){
            content.append(timescaleProperties);
        }


        if(filterValue != null){
            content.append("Filtered " + filterValue +" by :");
            // filterValues is looped over with no null check, so it must be set whenever
            // filterValue is; setValueFiltered sets both together.
            for(Object o: filterValues){
                content.append(o +" ");
            }
            content.append("\n");
        }
        
        if(drivingVariableName != null){
            content.append("!! Data was aligned with "+drivingVariableName+"!!\n");
        }
        
        if(dataDistribution){
            content.append("!! Only timestamps are shown. The values is always a constant number and not representative.\n");    
        }
        
        boolean hasCorrections = false;

        // Only the first derivation of each list is inspected; empty lists are skipped.
        // Without a variable, corrections are never reported.
        if (variable != null  && derivationsAppliedForVariable != null ) {
            // For a virtual variable, only derivations that belong to another variable (its
            // fundamentals) count as corrections; a derivation of the virtual variable itself does
            // not.
            if(variable.isVirtual()) {
                // 1. We verify if there are correction for the fundamentals and store that info
                Iterator<List<ApplicableDerivation>> it = null;
                for (it = derivationsAppliedForVariable.values().iterator(); it.hasNext();) {
                    List<ApplicableDerivation> listDerivations = it.next();
                    if (listDerivations.isEmpty()) {
                        continue;
                    }
                    ApplicableDerivation applicableDerivation = listDerivations.iterator().next();
                    if (!variable.getVariableName().equals(applicableDerivation.getVariableName()) && (applicableDerivation.getDerivation() != null) ){
                        hasCorrections = true;
                    }
                }
            } else {
                Iterator<List<ApplicableDerivation>> it = null;
                for (it = derivationsAppliedForVariable.values().iterator(); it.hasNext();) {
                    List<ApplicableDerivation> listDerivations = it.next();
                    if (listDerivations.isEmpty()) {
                        continue;
                    }
                    ApplicableDerivation applicableDerivation = listDerivations.iterator().next();
                    // For a non-virtual variable, any list whose first entry carries a derivation
                    // marks the data as corrected.
                    if(applicableDerivation.getDerivation() != null){
                        hasCorrections = true;
                    }
                }
            }
             
        }

        
        
        if(hasCorrections && derivationsAppliedForVariable != null){
            content.append("Corrections:\n"); 
            
            // variable is non-null from here on, because hasCorrections is only set inside the
            // block that requires it. Keys come out sorted, and a virtual variable's own key is
            // skipped. For example, a virtual 'V' with lists under 'A' and 'V' prints only A's
            // corrections.
            Iterator<String> variablesDerived = derivationsAppliedForVariable.keySet().iterator();
            while(variablesDerived.hasNext()){
                String variableName = variablesDerived.next();

                // 2. We print the corrections corresponding to the fundamentals
                if(variable.isVirtual() && variable.getVariableName().equals(variableName)){
                    continue;
                } else {
                    List<ApplicableDerivation> applicableDerivation = derivationsAppliedForVariable.get(variableName);
                    Iterator<ApplicableDerivation> appDerivations = applicableDerivation.iterator();
                    while(appDerivations.hasNext()){
                        ApplicableDerivation appDerivation = appDerivations.next();
                        // Unlike detection, printing walks every entry of each list and skips only
                        // entries without a derivation, so one variable can yield several lines,
                        // one per version and time span.
                        if (appDerivation.getDerivation() == null) {
                            continue;
                        }
                        // Start and end times are formatted in the caller's time zone by
                        // DateUtils.formatTimestamp.
                        content.append(variableName +" was corrected with corresponding context - version "+ appDerivation.getDerivation().getVersion() + " between " + DateUtils.formatTimestamp(appDerivation.getStartTime(), timeZone) +" and " + DateUtils.formatTimestamp(appDerivation.getEndTime(), timeZone) +"\n");
                    }                    
                }
            }

        }
        
        return content.toString();
    }
    
    /**
     * Sets the filter applied on the values and the values filtered by.
     */
    public void setValueFiltered(FilterValue filter, Object[] values) {
        this.filterValue = filter;
        this.filterValues = values;
    }

    /**
     * Sets whether only the data distribution is shown.
     */
    public void setDataDistribution(boolean dataDistribution) {
        this.dataDistribution = dataDistribution;
    }

    /**
     * Sets the variable name used when no variable is set.
     */
    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    
    /**
     * Sets the variable.
     * @param variable the new variable
     */
    public void setVariable(Variable variable) {
        // Once set, the variable overrides the fallback name, type and unit and makes correction
        // reporting possible in getMetaDataInfo.
        this.variable = variable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getStartTimeRequest() {
        return startTimeRequest;
    }

    /**
     * @param startTimeRequest the startTimeRequest to set
     */
    public void setStartTimeRequest(Timestamp startTimeRequest) {
        this.startTimeRequest = startTimeRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getEndTimeRequest() {
        return endTimeRequest;
    }

    /**
     * @param endTimeRequest the endTimeRequest to set
     */
    public void setEndTimeRequest(Timestamp endTimeRequest) {
        this.endTimeRequest = endTimeRequest;
    }

    @Override
    public Variable getVariable() {
        return variable;
    }

    /**
     * @param dataType the dataType to set
     */
    public void setDataType(VariableDataType dataType) {
        this.variableDataType = dataType;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

}
