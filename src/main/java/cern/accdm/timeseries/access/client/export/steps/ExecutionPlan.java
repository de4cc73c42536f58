/*
 * Runs an ordered chain of export steps. Each added step executes in insertion order against one
 * shared ExecutionSource, and its result is stored under the step's binding so that later steps
 * can read it. A final step then runs on the filled source. addFinalStep must be called before
 * execute.
 */
package cern.accdm.timeseries.access.client.export.steps;

import cern.accsoft.commons.util.Assert;

import java.util.LinkedList;
import java.util.List;

public final class ExecutionPlan {

	private final List<ExecutionStep<?>> steps = new LinkedList<ExecutionStep<?>>();

	private final ExecutionSource source = new ExecutionSource();

	private ExecutionStep<?> finalStep;

	public void addExecutionStep(ExecutionStep<?> executionStep) {
		Assert.notNull(executionStep, "ExecutionStep can't be null");
		// Duplicates are found with equals; for the anonymous steps the factory returns, that
		// means the same instance.
		if (this.steps.contains(executionStep)) {
			throw new IllegalArgumentException("Step already exists");
		}
		for (ExecutionStep<?> step : this.steps) {
			// A step with a null binding passes this check, but execute then fails when it stores
			// that step's result, because ExecutionSource.add rejects a null binding.
			if (executionStep.getBinding() != null && executionStep.getBinding() == step.getBinding()) {
				throw new IllegalArgumentException("Binding '" + executionStep.getBinding() + "' is already bound");
			}
		}
		this.steps.add(executionStep);
	}

	public void addFinalStep(ExecutionStep<?> finalStep) {
		Assert.notNull(finalStep, "ExecutionStep can't be null");
		this.finalStep = finalStep;
	}

	public void execute() {
		for (ExecutionStep<?> step : this.steps) {
			this.source.add(step.getBinding(), step.execute(this.source));
		}
		this.finalStep.execute(this.source);
	}

}
