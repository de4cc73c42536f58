package cern.accdm.timeseries.access.client.export.steps;

/**
 * 
 * @param <T>
 *            The value type this step returns
 */
public interface ExecutionStep<T> {

	T execute(ExecutionSource source);

	/**
	 * This is the slot the result is stored under; null only for a final step, whose result is
	 * dropped.
	 */
	Binding getBinding();

}
