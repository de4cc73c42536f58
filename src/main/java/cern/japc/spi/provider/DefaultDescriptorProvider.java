/*
 * Supplies placeholder descriptors for when no specific descriptor provider exists. Each
 * single-name lookup builds its result on the spot: parameters get all access flags set but are
 * marked invalid with an error characteristic, devices carry only their name, and values are null.
 * Each plural lookup runs every given name through the matching single lookup, treating a null
 * collection as empty.
 */
package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterExplorer;
import cern.japc.ValueDescriptor;
import cern.japc.spi.DeviceDescriptorImpl;
import cern.japc.spi.ParameterDescriptorImpl;
import cern.japc.spi.SimpleParameterDescriptorImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fallback descriptor provider: parameter descriptors it creates are marked
 * as not valid and carry an error string.
 */
public class DefaultDescriptorProvider implements DescriptorProvider {

	/**
	 * Iterated in place of a null name collection so the bulk lookups return an empty map instead
	 * of failing; the shown code only reads it.
	 */
	private static final List<String> NO_STRINGS = new ArrayList<String>(0);

	public ParameterDescriptor findParameterDescriptor(String parameterName) {
		ParameterDescriptorImpl impl = new SimpleParameterDescriptorImpl();
		impl.setName(parameterName);
		impl.setReadable(true);
		impl.setWritable(true);
		impl.setMonitorable(true);
		impl.setCycleDependent(true);
		// Marks the descriptor invalid even though every access flag above is true; the error
		// characteristic says which parameter fell back here.
		impl.addExtraCharacteristic("IS_VALID", Boolean.toString(false));
		impl.addExtraCharacteristic("ERROR_STRING", "Could not found DescriptorProvider for " + parameterName
				+ " parameter. (Using default one)");
		return impl;
	}

	public ValueDescriptor findValueDescriptor(String parameterName) {
		// Always null, so findValueDescriptors maps every requested name to null.
		return null;
	}

	public DeviceDescriptor findDeviceDescriptor(String deviceName) {
		return new DeviceDescriptorImpl(deviceName);
	}

	public Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames) {
		// Duplicate names collapse into one key, with the later fresh descriptor replacing the
		// earlier one: ["A", "A", "B"] yields a map of 2 entries.
		Collection<String> parNames = parameterNames == null ? NO_STRINGS : parameterNames;
		Map<String, ParameterDescriptor> descriptors = new HashMap<String, ParameterDescriptor>();
		for (String parName : parNames) {
			descriptors.put(parName, findParameterDescriptor(parName));
		}
		return descriptors;
	}

	public Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames) {
		Collection<String> parNames = parameterNames == null ? NO_STRINGS : parameterNames;
		Map<String, ValueDescriptor> descriptors = new HashMap<String, ValueDescriptor>();
		for (String parName : parNames) {
			descriptors.put(parName, findValueDescriptor(parName));
		}
		return descriptors;
	}

	public Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames) {
		Collection<String> devNames = deviceNames == null ? NO_STRINGS : deviceNames;
		Map<String, DeviceDescriptor> descriptors = new HashMap<String, DeviceDescriptor>();
		for (String devName : devNames) {
			descriptors.put(devName, findDeviceDescriptor(devName));
		}
		return descriptors;
	}

	public ParameterExplorer createParameterExplorer() {
		return null;
	}

}
