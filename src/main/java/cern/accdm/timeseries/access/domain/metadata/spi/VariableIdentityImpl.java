package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.VariableIdentity;

import java.io.Serializable;

/**
 * Default, immutable VariableIdentity implementation.
 */
public class VariableIdentityImpl implements VariableIdentity, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final and set only in the constructors, so an instance never changes after
     * creation.
     */
    private final DatasourceIdentifier datasourceIdentifier;
    private final long externalId;
    private final String serviceName;

    /**
     * Constructor for mapping variable.
     *
     * @param datasourceIdentifier
     * @param externalId
     * @param serviceName
     */
    public VariableIdentityImpl(DatasourceIdentifier datasourceIdentifier, long externalId, String serviceName) {
        this.datasourceIdentifier = datasourceIdentifier;
        this.externalId = externalId;
        this.serviceName = serviceName;
    }

    /**
     * Constructor from basic variable info
     *
     * @param datasource Datasource identifier for the variable.
     * @param externalId External ID for the variable.
     */
    public VariableIdentityImpl(DatasourceIdentifier datasource, long externalId) {
        // The service name is left null for this form.
        this(datasource, externalId, null);
    }

    @Override
    public DatasourceIdentifier getDatasourceIdentifier() {
        return datasourceIdentifier;
    }

    /**
     * The primitive id is boxed on each call, so the result is never null.
     */
    @Override
    public Long getExternalId() {
        return externalId;
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

}
