/*
 * Describes one variable: its data type, variable type, unit, description, validity timestamps,
 * the data sources it is stored in, with an external id for each, and optional vector element
 * names and derivations. Preferences passed to setDatasourcePreferences decide which data source
 * is reported as preferred.
 */
package cern.accdm.timeseries.access.domain.metadata;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.constants.VariableType;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.datasource.DatasourcePreferences;
import cern.accdm.timeseries.access.domain.deriveddata.DerivationSet;

import java.sql.Timestamp;
import java.util.Iterator;

public interface Variable {
    VariableDataType getVariableDataType();

    String getUnit();

    String getDescription();

    String getVariableName();

    @Override
    String toString();

    /**
     * Sets the datasource preferences from which the preferred datasource of this variable is taken.
     */
    void setDatasourcePreferences(DatasourcePreferences prefs);

    /**
     * A variable can live in several data sources; these methods test membership, return the
     * preferred one and iterate over all of them.
     */
    boolean containsDatasource(DatasourceIdentifier dsi);

    DatasourceIdentifier getPreferedDatasourceIdentifier();

    Iterator<DatasourceIdentifier> getDatasourceIdentifiers();

    boolean hasVectornumericElementNames();

    void setVectornumericElements(VectornumericElementsSet vectornumericElements);

    VectornumericElementsSet getVectornumericElements();

    Long getVectornumericSize();

    boolean isVirtual();

    boolean hasDerivationContext();

    DerivationSet getDerivations();

    boolean areDerivationsSet();

    String getMetaDataInfo();

    String getDrivingVariable();

    Timestamp getValidSince();

    Timestamp getObsoleteSince();

    boolean isValidBetween(Timestamp start, Timestamp end);

    boolean isObsolete();

    Timestamp getValidityAdjustedStartTime(Timestamp start);

    Timestamp getValidityAdjustedEndTime(Timestamp end);

    boolean isDouble();

    boolean isLong();

    VariableType getVariableType();
    Class<?> getNativeType();
    /**
     * External ids are asked for per data source, so one variable can carry different ids in
     * different sources, whereas getVariableInternalID takes no source.
     */
    long getVariableExternalId(DatasourceIdentifier ds);
    long getVariableInternalID();
}
