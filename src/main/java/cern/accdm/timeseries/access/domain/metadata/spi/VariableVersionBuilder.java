/*
 * Collects the fields of a variable version through chained setters and hands them to
 * VariableVersionImpl on build; each build creates a new object, so one builder can produce
 * several versions.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableVersion;

import java.sql.Timestamp;

public final class VariableVersionBuilder {

    private long versionId;
    private Variable variable;
    private Timestamp appliesFrom;
    private Timestamp appliesTo;
    private Timestamp validFrom;

    private VariableVersionBuilder() {
    }

    public static VariableVersionBuilder create() {
        return new VariableVersionBuilder();
    }

    public VariableVersionBuilder withId(long versionId) {
        this.versionId = versionId;
        return this;
    }

    public VariableVersionBuilder withVariable(Variable variable) {
        this.variable = variable;
        return this;
    }

    public VariableVersionBuilder withApplyRange(Timestamp appliesFrom, Timestamp appliesTo) {
        this.appliesFrom = appliesFrom;
        this.appliesTo = appliesTo;
        return this;
    }

    public VariableVersionBuilder withValidityFrom(Timestamp validFrom) {
        this.validFrom = validFrom;
        return this;
    }

    /**
     * Unset fields pass their defaults, 0 for the id and null for the timestamps; if withVariable
     * was never called the constructor throws IllegalArgumentException.
     */
    public VariableVersion build() {
        return new VariableVersionImpl(variable, versionId,
                appliesFrom, appliesTo, validFrom);
    }
}
