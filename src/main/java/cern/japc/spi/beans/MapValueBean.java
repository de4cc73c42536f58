package cern.japc.spi.beans;

import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ParameterRuntimeException;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.spi.value.MapParameterValueImpl;

public class MapValueBean extends ValueBeanImpl {

    private static final long serialVersionUID = 3257565092366464817L;

    /**
	 * Constructor which requires the two corresponding elements.
	 * The descriptor is only used at construction time to validate that the parameter value respect the
	 * descriptor.
	 * @param mapParameterValue
	 * @param descriptor
	 */
    public MapValueBean(final MapParameterValue mapParameterValue, final MapDescriptor descriptor) {
        super(mapParameterValue);
        // With a null descriptor no validation is done. The value is stored as given.
        if (null != descriptor) {
            validateValue(mapParameterValue, descriptor);
        }
    }

	/**
	 * Constructor which takes only a map parameter value; no validation is done.
	 */
    public MapValueBean(final MapParameterValue value) {
        this(value, null);
	}
	
	
	/**
	 * Constructor which takes only a map descriptor.
	 * The value will be initialized as a new MapParameterValueImpl.
	 * Note: the descriptor is not used.
	 */
	public MapValueBean(final MapDescriptor descriptor) {
	    // The descriptor is ignored. The value starts empty and is not validated against it.
	    super(new MapParameterValueImpl());
	}

	/**
	 * Empty constructor which initializes the value with a new empty MapParameterValueImpl.
	 */
	public MapValueBean() {
		super(new MapParameterValueImpl());
	}

	
	
	/**
	 * This narrows the accepted type to MapParameterValue. The mutability handling comes from
	 * ValueBeanImpl.
	 */
	public void setParameterValue(MapParameterValue parameterValue) {
	    super.setParameterValue(parameterValue);
	}
	

	protected final MapParameterValue getTypedValue() {
	    return (MapParameterValue) getParameterValue();
	}
	

	/** 
	 * Static method that checks if a map value is compatible with the descriptor.
	 * Every name of the descriptor must exist in the value, and each named simple value is checked
	 * against its simple descriptor; otherwise a runtime exception is thrown.
	 * @param mapParameterValue
	 * @param mapDescriptor
	 */
	private final static void validateValue(MapParameterValue mapParameterValue, MapDescriptor mapDescriptor) {
		String[] descriptorNames = mapDescriptor.getNames();
		// Only the names in the descriptor are checked. Extra names in the value are accepted.
		for (int i = 0; i < descriptorNames.length; i++) {
			String name = descriptorNames[i];
			SimpleParameterValue simpleParameterValue = mapParameterValue.get(name);
			if (simpleParameterValue == null) {
				throw new ParameterRuntimeException("Validation failed because a named value in the descriptor "
						+ (mapDescriptor.getClass()) + "(" + name + ") was not found in the value.");
			}
			SimpleDescriptor simpleDescriptor = mapDescriptor.get(name);				
			try {
				SimpleValueBean.validateReader(simpleParameterValue, simpleDescriptor);
			} catch (ParameterRuntimeException pre) {
				// The field name is prefixed to the message, for example "[field1] ...". The
				// original exception is not chained as the cause.
				throw new ParameterRuntimeException("[" + name + "] " + pre.getMessage());
			}
		}
	}

	
}
