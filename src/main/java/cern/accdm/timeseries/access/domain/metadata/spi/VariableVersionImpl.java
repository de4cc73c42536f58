/*
 * Holds one version of a variable: its id, the variable, an apply range and a validity start. All
 * fields are final and set once in the constructor, where only the variable is checked.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableVersion;

import java.sql.Timestamp;

public class VariableVersionImpl implements VariableVersion {

    /** version id */
    private final long versionId;

    /** variable */
    private final Variable variable;

    /** from time */
    private final Timestamp appliesFrom;

    /** to time */
    private final Timestamp appliesTo;

    /** valid from time */
    private final Timestamp validFrom;

    /**
     * Constructor.
     * @param variable must not be null
     */
    public VariableVersionImpl(Variable variable, long versionId,
            Timestamp appliesFrom, Timestamp appliesTo, Timestamp validFrom) {
        // Only the variable is required; the id may be any value, and the timestamps are stored as
        // passed, null included, with their order not checked.
        if (variable == null) throw new IllegalArgumentException("Variable can't be null");

        this.variable = variable;
        this.versionId = versionId;
        this.appliesFrom = appliesFrom;
        this.appliesTo = appliesTo;
        this.validFrom = validFrom;
    }

    public long getVersionId() {
        return this.versionId;
    }

    public Variable getVariable() {
        return this.variable;
    }

    public Timestamp getAppliesFrom() {
        return this.appliesFrom;
    }

    public Timestamp getAppliesTo() {
        return this.appliesTo;
    }

    public Timestamp getValidFrom() {
        return this.validFrom;
    }

    @Override
    public String toString() {
        // Prints the variable last, through its own toString, after the id and the three
        // timestamps.
        return "VariableVersionImpl [versionId=" + versionId + ", appliesFrom=" + appliesFrom + ", appliesTo="
                + appliesTo + ", validFrom=" + validFrom + ", variable=" + variable + "]";
    }

}
