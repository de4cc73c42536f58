package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.constants.VariableType;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.datasource.DatasourcePreferences;
import cern.accdm.timeseries.access.domain.deriveddata.DerivationSet;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableIdentity;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Mutable metadata for one variable. Ordering and toString use the name alone. External ids are
 * kept per datasource in a Hashtable, which rejects null keys and values.
 */
public class VariableImpl implements
		Serializable,
		Cloneable, Variable, Comparable<Variable> {

	private static final long serialVersionUID = 8867271402092451906L;

	/**
	 * The data type of this variable.
	 */
	private VariableDataType dataType;

	/**
	 * The unit of the values in this parameter
	 */
	private String unit;

	/**
	 * A description of the events in this parameter
	 */
	private String description;

	/**
	 * The name of this variable.
	 */
	private String variableName;

	/**
	 * Holding the internal unique identifier
	 */
	private long internalId;

	private Integer vectornumericSize = null;
	/**
	 * The id of the element names defined for this dvn in case of vectornumeric
	 * variables (null if dvn names are undefined)
	 */
	private Long vectornumericContextId;

	/** The set of vector-numeric element names */
	private VectornumericElementsSet elementsSet;

	/**
	 * Holds the users preferred datasource identifiers.
	 */
	private DatasourcePreferences datasourcePreferences = null;

	/**
	 * Holds the identifier for the derivation context.
	 */
	private Long derivationContextId = null;

	/**
	 * Holds the flag indicating if this variable belongs to a derivation: YES
	 * or NO.
	 */
	private boolean virtual = false;

	private String drivingVariable = null;

	/**
	 * HashMap containing the identifiers used by different datasources for the
	 * same variable. It allows the retrieval of a variable from a different
	 * datasource.
	 */
	private Map<DatasourceIdentifier, Long> datasources;

	private DerivationSet derivations = null;

	/** The maximum amount of data records per day for the LDB data cache. */
	private Double maxRecsDayLDB = null;

	private Double maxRecsDayMDB = null;

	private Timestamp obsoleteSince;

	private Timestamp validSince;

	private Class<?> nativeType;
	
	private VariableType variableType;

	@Override
	public int compareTo(Variable variable) {
		// Orders by name only, using case-sensitive String ordering. A null name on either side
		// throws NullPointerException.
		return this.variableName.compareTo(variable.getVariableName());
	}

	@Override
	public String toString() {
		return variableName;
	}

	/**
	 * Initializes the class with the given arguments.
	 * 
	 * @param internalId
	 * @param variableName
	 *            the full qualified name
	 * @param dataType
	 *            the data type of the variable
	 * @param vectornumericContextId
	 *            the id of the context where the vectornumeric names are
	 *            defined
	 * @param vectornumericSize
	 *            the size of the vectornumeric (if contextId is not null)
	 * @param derivationContextId
	 *            the id of the formula-set to which the variable belongs (if
	 *            any)
	 * @param virtual
	 *            if true, the variable is the result of all the variables
	 *            involved in a formula, otherwise the variable is an actual
	 *            variable saved in the database
	 * @param validFrom
	 *            since when is this variable valid (from LDB)
	 * @param retiredIn
	 *            until When is this variable valid (from LDB)
	 */
	public VariableImpl(final long internalId, final String variableName,
			final VariableDataType dataType, final Class<?> nativeType,
			final String unit, final String description,
			final Long vectornumericContextId, final Integer vectornumericSize,
			final Long derivationContextId, final boolean virtual,
			final Double maxRecsDayMDB, final Double maxRecsDayLDB,
			final Timestamp validFrom, final Timestamp retiredIn) {
		// Datasource ids are not set by any constructor; they are added afterwards through
		// addVariableIdentity.
		this(internalId, variableName, dataType, nativeType, unit, description, validFrom, retiredIn);

		this.vectornumericContextId = vectornumericContextId;
		this.vectornumericSize = vectornumericSize;
		this.derivationContextId = derivationContextId;
		this.virtual = virtual;
		// The parameter list takes maxRecsDayMDB before maxRecsDayLDB, so callers such as the
		// builder must pass them in that order.
		this.maxRecsDayLDB = maxRecsDayLDB;
		this.maxRecsDayMDB = maxRecsDayMDB;
	}

	/**
	 * Initializes the variable with its basic attributes. A missing validity
	 * start defaults to the epoch.
	 */
	public VariableImpl(final long internalId, final String variableName,
			final VariableDataType dataType, final Class<?> nativeType,
			final String unit, final String description, final Timestamp validFrom,
			final Timestamp retiredIn) {

		this.internalId = internalId;
		this.variableName = variableName;
		this.dataType = dataType;
		this.unit = unit;
		this.description = description;
		this.datasources = new Hashtable<DatasourceIdentifier, Long>();
		// A null start becomes new Timestamp(0), so validSince is never null and the validity
		// checks below compare against it without a null test.
		this.validSince = validFrom == null ? new Timestamp(0) : validFrom;
		// A null end is kept as is and means the variable is not obsolete.
		this.obsoleteSince = retiredIn;
		this.nativeType = nativeType;
	}
	
	public VariableImpl(final long internalId, final String variableName,
			final VariableDataType dataType, final Class<?> nativeType,
			final String unit, final String description, final Timestamp validFrom,
			final Timestamp retiredIn, final VariableType variableType) {
		this(internalId, variableName, dataType, nativeType, unit, description, validFrom, retiredIn);
		
		// Only this constructor sets the variable type; the others leave it null.
		this.variableType = variableType;
	}

	/**
	 * Collects the same values as the long constructor. Unset fields stay null, internalId stays 0
	 * and virtual stays false.
	 */
	public static class VariableBuilder {
		private VariableDataType dataType = null;
		private String unit = null;
		private String description = null;
		private String variableName = null;
		private long internalId;
		private Integer vectornumericSize = null;
		private Long vectornumericContextId = null;
		private Long derivationContextId = null;
		private boolean virtual = false;
		private Double maxRecsDayLDB = null;
		private Double maxRecsDayMDB = null;
		private Timestamp obsoleteSince = null;
		private Timestamp validSince = null;
		private Class<?> nativeType = null;
		private VariableType variableType = null;
		private Map<DatasourceIdentifier, Long> datasources = new HashMap<DatasourceIdentifier, Long>();


		public VariableBuilder setDataType(VariableDataType dataType) {
			this.dataType = dataType;
			return this;
		}
		
		public VariableBuilder setUnit(String unit) {
			this.unit = unit;
			return this;
		}
		
		public VariableBuilder setDescription(String description) {
			this.description = description;
			return this;
		}
		
		public VariableBuilder setVariableName(String variableName) {
			this.variableName = variableName;
			return this;
		}
		
		public VariableBuilder setInternalId(long internalId) {
			this.internalId = internalId;
			return this;
		}
		
		public VariableBuilder setVectornumericSize(Integer vectornumericSize) {
			this.vectornumericSize = vectornumericSize;
			return this;
		}
		
		public VariableBuilder setVectornumericContextId(Long vectornumericContextId) {
			this.vectornumericContextId = vectornumericContextId;
			return this;
		}

		public VariableBuilder setDerivationContextId(Long derivationContextId) {
			this.derivationContextId = derivationContextId;
			return this;
		}
		
		public VariableBuilder setVirtual(boolean virtual) {
			this.virtual = virtual;
			return this;
		}
		
		public VariableBuilder setMaxRecsDayLDB(Double maxRecsDayLDB) {
			this.maxRecsDayLDB = maxRecsDayLDB;
			return this;
		}
		
		public VariableBuilder setMaxRecsDayMDB(Double maxRecsDayMDB) {
			this.maxRecsDayMDB = maxRecsDayMDB;
			return this;
		}
		
		public VariableBuilder setObsoleteSince(Timestamp obsoleteSince) {
			this.obsoleteSince = obsoleteSince;
			return this;
		}
		
		public VariableBuilder setValidSince(Timestamp validSince) {
			this.validSince = validSince;
			return this;
		}
		
		public VariableBuilder setNativeType(Class<?> nativeType) {
			this.nativeType = nativeType;
			return this;
		}
		
		public VariableBuilder setVariableType(VariableType variableType) {
			this.variableType = variableType;
			return this;
		}
		
		public VariableBuilder addVariableDataSource(DatasourceIdentifier ident, Long externalId) {
			// Null pairs are dropped because build unboxes each value with longValue and the
			// variable keeps its ids in a Hashtable.
			if (ident != null && externalId != null) {
				this.datasources.put(ident, externalId);
			}
			return this;
		}
		
		public VariableImpl build() {			
			// maxRecsDayMDB goes before maxRecsDayLDB to match the constructor's parameter order.
			// A null validSince becomes the epoch there.
			VariableImpl var = new VariableImpl(
					internalId, variableName, dataType, nativeType, unit, description,
					vectornumericContextId, vectornumericSize,
					derivationContextId, virtual, maxRecsDayMDB,
					maxRecsDayLDB, validSince, obsoleteSince
			);
			
			// The long constructor has no variable type parameter, so the type is set afterwards.
			var.setVariableType(variableType);
			
			if (!this.datasources.isEmpty()) {
				Iterator<Map.Entry<DatasourceIdentifier, Long>> itr = datasources.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<DatasourceIdentifier, Long> pairs = itr.next();
					
					// Going through addVariableIdentity applies the PRO-to-DEV copy. If both a PRO
					// id and its DEV id are given, which DEV id is kept depends on HashMap
					// iteration order.
					var.addVariableIdentity(
							new VariableIdentityImpl(
									pairs.getKey(),
									pairs.getValue().longValue()
							));
				}
			}
			
			return var;
		}
	}
	
	/**
	 * Returns the name of the <code>VarableImpl</code>.
	 * 
	 * @return the name of the fundamental
	 */
	@Override
	public String getVariableName() {
		return variableName;
	}

	/**
	 * Returns the unit of the <code>VariableImpl</code>.
	 * 
	 * @return the unit of the fundamental
	 */
	@Override
	public String getUnit() {
		return unit;
	}

	/**
	 * Returns the description of the <code>VariableImpl</code>.
	 * 
	 * @return the description of the fundamental
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Registers the external id of this variable within a datasource. An
	 * identity for a production datasource is also registered for the
	 * matching development datasource.
	 * 
	 * @param variableIdentity identity of the variable within the data source.
	 */
	public void addVariableIdentity(VariableIdentity variableIdentity) {
		// The DEV entry gets the same external id as the PRO one. Later calls overwrite: a PRO
		// identity added after a DEV one replaces the DEV id, and a DEV identity added after a PRO
		// one replaces the copy.
		if (variableIdentity.getDatasourceIdentifier().equals(DatasourceIdentifier.MEASDB_PRO)) {
			datasources.put(DatasourceIdentifier.MEASDB_DEV, variableIdentity.getExternalId());
		}

		if (variableIdentity.getDatasourceIdentifier().equals(DatasourceIdentifier.LHCLOG_PRO)) {
			datasources.put(DatasourceIdentifier.LHCLOG_DEV, variableIdentity.getExternalId());
		}

		datasources.put(variableIdentity.getDatasourceIdentifier(), variableIdentity.getExternalId());
	}

	/**
	 * Returns the preferred VariableIdentity.
	 * 
	 * @return the preferred VariableIdentity.
	 */
	private VariableIdentity getPreferedIdentity() {

		// Expects datasourcePreferences to be non-null; the public callers check this first.
		// Returns the first preferred identifier that has an entry, so preference order decides
		// when the variable lives in several datasources. Returns null when none match.
		Iterator<DatasourceIdentifier> qualifiers = datasourcePreferences
				.iterator();

		while (qualifiers.hasNext()) {
			DatasourceIdentifier qualifier = qualifiers.next();

			if (datasources.containsKey(qualifier)) {
				return new VariableIdentityImpl(qualifier, datasources
						.get(qualifier).longValue());
			}
		}
		return null;

	}

	/**
	 * Returns the internal id of the variable.
	 * 
	 * @return the internal variable id
	 */
	@Override
	public long getVariableInternalID() {
		return internalId;
	}

	/**
	 * Returns the contextID - in case of vectornumericvariables.
	 * 
	 * @return the contextID.
	 */
	public Long getVectornumericContextID() {
		return vectornumericContextId;
	}

	/**
	 * Checks if the object contains a {@link VariableIdentity} for a given
	 * {@link DatasourceIdentifier}.
	 * 
	 * @param datasource
	 *            is the given <code>DatasourceIdentifier</code> to be checked.
	 * @return true, if the object contains a {@link VariableIdentity} for the
	 *         given {@link DatasourceIdentifier}.
	 */
	@Override
	public boolean containsDatasource(DatasourceIdentifier datasource) {
		return datasources.containsKey(datasource);
	}

	/**
	 * Returns a Iterator containing the {@link DatasourceIdentifier} objects
	 * associated with this variable.
	 * 
	 * @return an {@link Iterator} containing the
	 *         {@link DatasourceIdentifier}s.
	 */
	@Override
	public Iterator<DatasourceIdentifier> getDatasourceIdentifiers() {
		return datasources.keySet().iterator();
	}

	/**
	 * Sets the datasource preferences used to pick the preferred datasource.
	 */
	@Override
	public void setDatasourcePreferences(
			DatasourcePreferences datasourcePreferences) {
		this.datasourcePreferences = datasourcePreferences;
	}

	/**
	 * Returns the value of the external ID field for a given
	 * <code>DatasourceIdentifier</code>. This may not be of interest to the
	 * enduser.
	 * 
	 * @param datasource
	 *            is the <code>DatasourceIdentifier</code> of the requested
	 *            external ID.
	 * @return the external ID from the specified <code>DatasourceIdentifier
	 *         </code>, if the variable is available in the given
	 *         <code>Datasource</code>. Otherwise -3 will be returned.
	 */
	@Override
	public long getVariableExternalId(DatasourceIdentifier datasource) {

		if (datasources.containsKey(datasource)) {
			return datasources.get(datasource).longValue();
		} else {
			// -3 marks a datasource with no entry and is distinct from the -1 and -2 returned by
			// getExternalID.
			return -3;
		}

	}

	/**
	 * Returns the value of the external ID field for the currently defined
	 * datasource preferences. This may not be of interest to the enduser.
	 * 
	 * @return If the variable is not available from any of the datasource
	 *         indicated in the preferences -1 is returned. If The preferences
	 *         are not set -2 is returned.
	 */
	public long getExternalID() {

		// -2 means no preferences are set. -1 means preferences are set but none of their
		// datasources has an entry. For example, preferences [A, B] with an entry only for C give
		// -1.
		if (datasourcePreferences == null) {
			return -2;
		}

		if (getPreferedIdentity() != null) {
			return getPreferedIdentity().getExternalId();
		} else {
			return -1;
		}

	}

	/**
	 * Returns the {@link DatasourceIdentifier} object referencing the preferred
	 * {@link Datasource}, depending on the
	 * {@link DatasourcePreferences}-object. The search for the preferred
	 * {@link Datasource} is needed, when a {@link Variable} belongs to more
	 * than one {@link Datasource}.
	 * 
	 * @return the {@link DatasourceIdentifier} object of the preferred
	 *         datasource.
	 */
	@Override
	public DatasourceIdentifier getPreferedDatasourceIdentifier() {

		if (datasourcePreferences == null) {
			return null;
		}

		if (getPreferedIdentity() == null) {
			return null;
		}

		return getPreferedIdentity().getDatasourceIdentifier();

	}

	/**
	 * Creates a copy of this variable with its datasource preferences and
	 * datasource identities. Derivation context, virtual flag and the
	 * records-per-day values are not copied.
	 * 
	 * @return a clone of this instance.
	 */
	@Override
	public VariableImpl clone() {

		// The nulls and false reset derivationContextId, virtual and both records-per-day values.
		// variableType, elementsSet, drivingVariable and derivations are also left unset in the
		// copy.
		VariableImpl object = new VariableImpl(internalId, variableName,
				dataType, nativeType, unit, description, vectornumericContextId,
				vectornumericSize, null, false, null, null, validSince, 
				obsoleteSince
				);

		// Unset preferences stay unset in the copy.
		if (datasourcePreferences != null) {
			object.setDatasourcePreferences(datasourcePreferences.clone());
		}

		// Entries are copied directly rather than through addVariableIdentity, so the copy holds
		// exactly the same pairs, DEV entries included. Long values are immutable, so both maps
		// can share them.
		Iterator<DatasourceIdentifier> datasourcesIt = datasources.keySet().iterator();

		while (datasourcesIt.hasNext()) {
			DatasourceIdentifier datasourceIdentifier = datasourcesIt.next();

			object.datasources.put(datasourceIdentifier, datasources.get(datasourceIdentifier));
		}

		return object;
	}

	/**
	 * Returns the VariableDataType.
	 * 
	 * @return dataType.
	 * @see VariableDataType
	 */
	@Override
	public VariableDataType getVariableDataType() {
		return dataType;
	}

	/**
	 * Returns true, if the VectornumericElementNames are set, otherwise false.
	 * 
	 * @return do we have VectornumericElementNames?
	 */
	@Override
	public boolean hasVectornumericElementNames() {
		// Tests only the context id, so this stays true even while no element set has been
		// supplied.
		return vectornumericContextId != null;
	}

	/**
	 * @return the vector-numeric element names
	 */
	@Override
	public VectornumericElementsSet getVectornumericElements() {
		return elementsSet;
	}

	@Override
	public Long getVectornumericSize() {
		// Widens the stored Integer to Long and keeps null as null.
		return vectornumericSize == null ? null : vectornumericSize.longValue();
	}

	/**
	 * Same effect as setVectorNumericSize below.
	 */
	public void setVectornumericSize(Integer vectorNumericSize) {
		this.vectornumericSize = vectorNumericSize;
	}

	@Override
	public void setVectornumericElements(VectornumericElementsSet elementsSet) {
		// For any other data type the element set is left unchanged without error. A null data
		// type throws NullPointerException.
		if (getVariableDataType().equals(VariableDataType.VECTOR_NUMERIC))
			this.elementsSet = elementsSet;
	}

	/**
	 * @return do we have a derivation context?
	 */
	@Override
	public boolean hasDerivationContext() {
		return derivationContextId != null;
	}

	/**
	 * @return the id of the derivation context (null if not defined)
	 */
	public Long getDerivationContextId() {
		return derivationContextId;
	}

	/**
	 * @return true iff the variable is virtual (the result of a derivation
	 *         context)
	 */
	@Override
	public boolean isVirtual() {
		return virtual;
	}

	/**
	 * @param derivations
	 *            the set of derivations for this variable
	 */
	public void setDerivations(DerivationSet derivations) {
		this.derivations = derivations;
	}

	@Override
	public DerivationSet getDerivations() {
		return derivations;
	}

	@Override
	public boolean areDerivationsSet() {
		return derivations != null;
	}

	/**
	 * @param dvnSize
	 *            the size of the DVN.
	 */
	public void setVectorNumericSize(Integer dvnSize) {
		this.vectornumericSize = dvnSize;
	}

	/**
	 * Returns the maximum amount of records per day from LDB, or null if it is
	 * not set.
	 * 
	 * @return MaxRecsPerDay from LDB.
	 */
	public Double getMaxRecsDayLDB() {
		return maxRecsDayLDB;
	}

	public Double getMaxRecsDayMDB() {
		return maxRecsDayMDB;
	}

	public void setMaxRecsDayLDB(Double maxRecsDayLDB) {
		this.maxRecsDayLDB = maxRecsDayLDB;
	}

	public void setMaxRecsDayMDB(Double maxRecsDayMDB) {
		this.maxRecsDayMDB = maxRecsDayMDB;
	}

	@Override
	public String getDrivingVariable() {
		return drivingVariable;
	}

	public void setDrivingVariable(String drivingVariable) {
		this.drivingVariable = drivingVariable;
	}

	/**
	 * Returns a textual summary of the variable's metadata.
	 * 
	 * @return data type, unit, description and, for virtual variables, the
	 *         driving variable
	 */
	@Override
	public String getMetaDataInfo() {
		StringBuilder content = new StringBuilder();

		content.append("DataType: " + dataType + "\n");
		content.append("Unit: " + getUnit() + "\n");
		content.append("Description: " + getDescription() + "\n");

		// Null fields print as "null". The driving variable line appears only for virtual
		// variables.
		if (isVirtual()) {
			content.append("Virtual variable drived by: " + getDrivingVariable()
					+ "\n");
		}

		return content.toString();
	}

	@Override
	public Timestamp getObsoleteSince() {
		return this.obsoleteSince;
	}

	@Override
	public Timestamp getValidSince() {
		return this.validSince;
	}

	@Override
	public boolean isValidBetween(Timestamp startTime, Timestamp endTime) {
		// Both bounds are inclusive. With validSince 10:00 and obsoleteSince 12:00, a query from
		// 09:00 to 10:00 is valid, 12:00 to 13:00 is valid, and 12:01 to 13:00 is not.
		if (startTime == null || endTime == null) {
			return false;
		}
		if (startTime.after(endTime)) {
			return false;
		}
		if (endTime.before(validSince)) {
			return false;
		}
		if (obsoleteSince != null && startTime.after(obsoleteSince)) {
			return false;
		}

		return true;
	}

	@Override
	public Timestamp getValidityAdjustedEndTime(Timestamp endTime) {
		// Clamps the end to obsoleteSince. A null endTime throws NullPointerException.
		if (this.isObsolete() && endTime.after(obsoleteSince)) {
			return obsoleteSince;
		}
		return endTime;
	}

	@Override
	public Timestamp getValidityAdjustedStartTime(Timestamp startTime) {
		// Clamps the start to validSince, which is never null because the constructor falls back
		// to the epoch. A null startTime throws NullPointerException.
		if (startTime.before(validSince)) {
			return validSince;
		}
		return startTime;
	}

	@Override
	public boolean isObsolete() {
		return obsoleteSince != null;
	}

	@Override
	public boolean isDouble() {
		// Compares with the primitive class, so a nativeType of Double.class gives false. A null
		// nativeType throws NullPointerException.
		return this.nativeType.equals(double.class);
	}

	@Override
	public boolean isLong() {
		// As with isDouble, only long.class matches, not Long.class.
		return this.nativeType.equals(long.class);
	}

	@Override
	public Class<?> getNativeType() {
		return nativeType;
	}

	@Override
	public VariableType getVariableType() {
		return variableType;
	}

	public void setVariableType(VariableType variableType) {
		this.variableType = variableType;
	}
}
