/*
 * Holds the results of executed steps, keyed by binding and type-checked both when stored and when
 * requested.
 */
package cern.accdm.timeseries.access.client.export.steps;

import cern.accsoft.commons.util.Assert;

import java.util.HashMap;
import java.util.Map;

class ExecutionSource {

	private final Map<Binding, Object> inputs = new HashMap<Binding, Object>();

	void add(ExecutionSource source) {
		Assert.argNotNull(source, "ExecutionSource");
		// Copies every entry of the other source, overwriting any entry with the same binding.
		this.inputs.putAll(source.inputs);
	}

	void add(Binding binding, Object value) {
		Assert.argNotNull(binding, "binding");
		if (value == null) {
			throw new IllegalArgumentException("value of binging '" + binding + "' was null");
		}
		// The value must be an instance of the binding's type, such as a VariableSet under
		// FUNDAMENTALS. A later value for the same binding replaces the earlier one.
		if (!binding.getReturnType().isInstance(value)) {
			throw new IllegalArgumentException("Binding class '" + binding.getReturnType() + "' does not match type of passed object '" + value.getClass()
					+ "'");
		}
		this.inputs.put(binding, value);
	}

	<T> T requestBindingValue(Binding binding, Class<T> inputClass) {
		Assert.argNotNull(binding, "binding");
		Assert.argNotNull(inputClass, "inputClass");
		// The requested class must equal or extend the binding's type: VariableSet.class passes
		// for FUNDAMENTALS, while Object.class fails.
		if (!binding.getReturnType().isAssignableFrom(inputClass)) {
			throw new IllegalArgumentException("Binding class '" + binding.getReturnType() + "' does not match requested type '" + inputClass + "'");
		}
		Object object = this.inputs.get(binding);
		if (object == null) {
			// A binding that no earlier step produced has no entry, so a request for it fails
			// here.
			throw new RuntimeException("Value is null for requested binding '" + binding.name() + "'");
		}
		return inputClass.cast(object);
	}

}
