/*
 * Keeps variables in a map sorted by variable name, so listings, index lookups and id arrays all
 * follow name order. Adding a variable whose name is already present keeps the stored one and adds
 * the new one's datasource identities to it. The per-type queries each scan the values through the
 * same iterator. The copy method builds a new set by re-adding a clone of each variable.
 */
package cern.accdm.timeseries.access.domain.metadata.spi;

import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.datasource.DatasourceIdentifier;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class VariableSetImpl extends TreeMap<String, Variable> implements Serializable, Cloneable, Map<String, Variable>,
		VariableSet {
	
	private static final long serialVersionUID = 5563509914566768491L;


	public VariableSetImpl() {
		super();
	}
	
	public VariableSetImpl(Variable variable) {
		this();
		addVariable(variable);
	}

	public Variable getVariable(String name){
		return this.get(name);
	}

	/**
	 * Copies all values into a new array on each call and takes position idx in name order, so
	 * names B, A, C give A at idx 0; an idx outside 0 to size-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Variable getVariable(int idx) {
		return (Variable) this.values().toArray()[idx];
	}

	public int getVariableCount() {
		return this.size();
	}

	/**
	 * A live key view: removing a name from it removes that variable from this set.
	 */
	public Set<String> getVariableNames() {
		return this.keySet();
	}

	public Set<VariableDataType> getVariableDataTypes() {
		// Each type appears once, however many variables share it.
		Set<VariableDataType> dataTypes=new TreeSet<VariableDataType>();
		Iterator<Variable> iterator=this.iterator();
		while(iterator.hasNext()){
			dataTypes.add(iterator.next().getVariableDataType());
		}
		return dataTypes;
	}


	public Collection<Variable> getVariables() {
		return this.values();
	}

	/**
	 * return the external ids for all the variables
	 * @return
	 */
	public long[] getExternalIds(){
		long[] ids=new long[this.size()];
		Iterator<Variable> iterator=this.iterator();
		int i=0;
		while(iterator.hasNext()){
			// Fills ids in name order, so ids[i] belongs to the i-th variable from iterator();
			// each element must be a VariableImpl for the cast.
			ids[i]=((VariableImpl)iterator.next()).getExternalID();
			i++;
		}
		return ids;
	}

	/**
	 * return the external ids for all the variables
	 * @param ident get external ids for this datasource
	 * @return
	 */
	public long[] getExternalIdsFor(DatasourceIdentifier ident){
		long[] ids=new long[this.size()];
		Iterator<Variable> iterator=this.iterator();
		int i=0;
		while(iterator.hasNext()){
			ids[i]=iterator.next().getVariableExternalId(ident);
			i++;
		}
		return ids;
	}



	public void addVariable(Variable variable) {
		VariableImpl newVariable=(VariableImpl) variable;
		if(!containsKey(newVariable.getVariableName())){
			this.put(newVariable.getVariableName(), newVariable);
		}else{
			VariableImpl existingVariable=(VariableImpl) this.get(newVariable.getVariableName());
			// For a name already present the stored instance is kept, and each datasource of the
			// incoming variable is passed to its addVariableIdentity together with the external id
			// the incoming variable has there.
			Iterator<DatasourceIdentifier> newVariableDatasourceIdentifiers=newVariable.getDatasourceIdentifiers();
			while(newVariableDatasourceIdentifiers.hasNext()){
				DatasourceIdentifier newVariableDataSource=newVariableDatasourceIdentifiers.next();
				Long externalId=newVariable.getVariableExternalId(newVariableDataSource);
				existingVariable.addVariableIdentity(new VariableIdentityImpl(newVariableDataSource, externalId.longValue()));
			}
		}
	}

	public boolean containsVariable(String name) {
		return this.keySet().contains(name);
	}

	public Iterator<Variable> iterator() {
		return this.values().iterator();
	}

	/**
	 * True only if the name was present; a missing name changes nothing.
	 */
	public boolean removeVariable(String name) {
		boolean removed=false;
		if(this.containsVariable(name)){
			this.remove(name);
			removed=true;
		}
		return removed;
	}

	public void removeAllVariables() {
		this.clear();
	}

	public boolean containsNumericVariables() {
		return this.containsDataTypeVariables(VariableDataType.NUMERIC);
	}
	
	public boolean containsVectorNumericVariables() {
		return this.containsDataTypeVariables(VariableDataType.VECTOR_NUMERIC);
	}

	public boolean containsNumericStatusVariables() {
		return this.containsDataTypeVariables(VariableDataType.NUMERIC_STATUS);
	}

	public boolean containsStringVariables() {
		return this.containsDataTypeVariables(VariableDataType.TEXT);
	}

	public boolean containsFundamentalVariables() {
		return this.containsDataTypeVariables(VariableDataType.FUNDAMENTAL);
	}

	private boolean containsDataTypeVariables(VariableDataType dataType) {
		// Stops at the first match; an empty set gives false.
		boolean containsDataType=false;
		Iterator<Variable> iterator=this.iterator();
		while(iterator.hasNext()){
			if(iterator.next().getVariableDataType().equals(dataType)){
				containsDataType=true;
				break;
			}
		}
		return containsDataType;
	}

	public Collection<Variable> getNumericVariables() {
		return getDataTypeVariables(VariableDataType.NUMERIC);
	}

	public Collection<Variable> getNumericStatusVariables() {
		return getDataTypeVariables(VariableDataType.NUMERIC_STATUS);
	}

	public Collection<Variable> getVectorNumericVariables() {
		return getDataTypeVariables(VariableDataType.VECTOR_NUMERIC);
	}

	public Collection<Variable> getStringVariables() {
		return getDataTypeVariables(VariableDataType.TEXT);
	}

	public Collection<Variable> getFundamentalVariables() {
		return getDataTypeVariables(VariableDataType.FUNDAMENTAL);
	}

	private Collection<Variable> getDataTypeVariables(VariableDataType dataType) {
		// A new TreeSet ordered by the variables' own comparison, so variables that compare as
		// equal are kept once.
		Set<Variable> dataTypes=new TreeSet<Variable>();
		Variable variable=null;
		Iterator<Variable> iterator=this.iterator();

		while(iterator.hasNext()){
			variable=iterator.next();
			if(variable.getVariableDataType().equals(dataType)){
				dataTypes.add(variable);
			}
		}
		return dataTypes;
	}

	@Override
	public VariableSetImpl clone() {
		// Rebuilds through addVariable with cloned variables rather than super.clone, so the copy
		// holds the clones instead of this set's variables; with unique source names every add
		// takes the insert branch.
		VariableSetImpl object=new VariableSetImpl();
		Iterator<Variable> variableIt=this.iterator();
		while(variableIt.hasNext()) {
			Variable variable=variableIt.next();
			object.addVariable(((VariableImpl)variable).clone());
		}
		return object;
	}

	/**
	 * Shows only the sorted names, such as [A, B].
	 */
	public String toString() {
		return this.keySet().toString();
	}

}
