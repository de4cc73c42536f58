package cern.japc.spi.beans;

import cern.japc.ParameterValue;

/**
 * 
 * Simple specialization of the corresponding interface completed with a method for setting the value.
 * 
 *
 */
public class ValueBeanImpl implements ValueBean {

    private static final long serialVersionUID = 4049916048017274936L;

    private ParameterValue value;

    
    
	/**
	 * Constructor which takes the wrapped value.
	 * @param value
	 */
	public ValueBeanImpl(ParameterValue value) {
	    this.value = value;
	}
		
	
	/**
	 * Overrides the default implementation and returns the toString of the underneath value.
	 */
	public String toString() {
	    // This needs a non-null value, as do makeMutable and isMutable.
	    return value.toString();
	}
	
	/*
	 * Implemented methods from ValueBean 
	 * ------------------------------------------------------------------------------------------------
	 */
	
	/**
	 * @see ValueBean#getParameterValue()
	 */
	public final ParameterValue getParameterValue() {
	    return value;
	}


	/**
	 * @see ValueBean#makeMutable()
	 */
	public final void makeMutable() {
		// makeMutable may return a different instance, so its result replaces the stored value.
		value = value.makeMutable();
	}


	/**
	 * @see ValueBean#isMutable()
	 */
	public final boolean isMutable() {	    
	    return value.isMutable();	    
	}
	
	
	
	/**
	 * Sets the passed parameterValue to the inner parameterValue and makes it mutable only in the case whether
	 * the current value is mutable.
	 * @param parameterValue
	 */
	protected final void setParameterValue(ParameterValue parameterValue) {
	    // The new value is made mutable only if the current one is. If the current value is null,
	    // the new value is stored as given.
	    if ((value != null) && value.isMutable()) {
	        value = parameterValue.makeMutable();
	    } else {
	        value = parameterValue;
	    }
	}
	
}
