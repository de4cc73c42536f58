/*
 * Static checks on a Variable's type. Both reject a null variable with IllegalArgumentException
 * and return false when the type itself is null.
 */
package cern.accdm.timeseries.access.util;

import cern.accdm.timeseries.access.domain.constants.VariableType;
import cern.accdm.timeseries.access.domain.metadata.Variable;

public final class VariableUtils {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private VariableUtils() {
	}

	public static boolean isVersioned(Variable variable) {
		if (variable == null) {
			throw new IllegalArgumentException("Variable can't be null");
		}
		return variable.getVariableType() != null ? variable.getVariableType() == VariableType.ONLINE_VERSIONED : false;
	}

	public static boolean isOffline(Variable variable) {
		if (variable == null) {
			throw new IllegalArgumentException("Variable can't be null");
		}
		return variable.getVariableType() != null ? variable.getVariableType() == VariableType.OFFLINE : false;
	}

}
