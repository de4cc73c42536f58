/*
 * Pairs a derivation with a variable name and a start and end timestamp; the four values are set
 * once in the constructor and only read afterwards through the getters.
 */
package cern.accdm.timeseries.access.domain.deriveddata;

import java.sql.Timestamp;

public class ApplicableDerivation {
	String variableName;
	Timestamp startTime;
	Timestamp endTime;
	Derivation derivation;

    /**
     * Argument order differs from field order: the derivation comes second, before the two
     * timestamps.
     */
    public ApplicableDerivation(String variableName, Derivation derivation, Timestamp startTime, Timestamp endTime) {
        this.variableName = variableName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.derivation = derivation;
    }
    
    public Timestamp getStartTime() {
        return startTime;
    }

	public Timestamp getEndTime() {
        return endTime;
    }

	
    public Derivation getDerivation() {
        return derivation;
    }

    public String getVariableName() {
        return variableName;
    }
}
