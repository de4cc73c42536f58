/*
 * Names the slots through which execution steps hand results to later steps. Each constant carries
 * the type that a value stored under it must have.
 */
package cern.accdm.timeseries.access.client.export.steps;

import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;

import java.util.List;

enum Binding {
	JAPC_PARAMETER_DEFINITION(JapcParameterDefinition.class), FUNDAMENTALS(VariableSet.class), APVS_IN_TIME_WINDOW(List.class);

	private Class<?> returnType;

	Binding(Class<?> returnType) {
		this.returnType = returnType;
	}

	protected Class<?> getReturnType() {
		return this.returnType;
	}
}
