/*
 * Checks Validation.checkFilterValues, which takes a variable, the data type it must have, a
 * filter and its values. Valid combinations pass silently. Each refused one throws a
 * DataAccessException with code ILLEGAL_ARGUMENT and a message ending in the expected text.
 */
package cern.accdm.timeseries.access.domain.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accdm.timeseries.access.domain.constants.FilterValue;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import org.junit.Test;

public class ValidationTest {

	/**
	 * One numeric and one text variable serve every case; only their ids, names, data types and
	 * Java types matter here.
	 */
	private static final Variable NUM = new VariableImpl(1, "N", VariableDataType.NUMERIC, double.class, "", "", null, null);
	private static final Variable TXT = new VariableImpl(2, "T", VariableDataType.TEXT, String.class, "", "", null, null);

	@Test
	public void filterValuesAllowed() {
		// The value count follows the filter: one for GREATER_OR_EQUALS, two for BETWEEN and any
		// number for NOT_IN (three here).
		Validation.checkFilterValues(NUM, VariableDataType.NUMERIC, FilterValue.GREATER_OR_EQUALS, new Double[] { 1.0 });
		Validation.checkFilterValues(NUM, VariableDataType.NUMERIC, FilterValue.BETWEEN, new Double[] { 1.0, 2.0 });
		Validation.checkFilterValues(NUM, VariableDataType.NUMERIC, FilterValue.NOT_IN, new Double[] { 1.0, 2.0, 3.0 });
		// Text variables take EQUALS and IN with String arrays.
		Validation.checkFilterValues(TXT, VariableDataType.TEXT, FilterValue.EQUALS, new String[] { "a" });
		Validation.checkFilterValues(TXT, VariableDataType.TEXT, FilterValue.IN, new String[] { "a", "b" });
	}

	@Test
	public void filterValuesRefused() {
		// Each case breaks one rule: a null variable, a null filter, no values, or a filter text
		// data does not allow.
		refused(null, VariableDataType.NUMERIC, FilterValue.LESS, new Double[] { 1.0 }, "The given variable is not valid");
		refused(NUM, VariableDataType.NUMERIC, null, new Double[] { 1.0 }, "A filter is needed");
		refused(NUM, VariableDataType.NUMERIC, FilterValue.LESS, new Double[0], "No values were supplied for NUMERIC filtering");
		refused(TXT, VariableDataType.TEXT, FilterValue.GREATER, new String[] { "a" }, "The given filter is not valid for text data. "
				+ "Only EQUALS, IN and NOT_IN are the allowed filters for TEXT data");
		// The array's own type is checked, not its elements: an Object[] holding only a String is
		// still refused.
		refused(TXT, VariableDataType.TEXT, FilterValue.IN, new Object[] { "a" }, "The given values must be String[]");
		refused(NUM, VariableDataType.NUMERIC, FilterValue.LESS, new Object[] { 1.0 }, "The given values must be Double[]");
		// FUNDAMENTAL data refuses value filtering whatever the variable is.
		refused(NUM, VariableDataType.FUNDAMENTAL, FilterValue.EQUALS, new String[] { "a" }, "The value filtering is not avaiable for FUNDAMENTAL");
		// The expected type must match the variable's own: VECTOR_NUMERIC is asked for, but NUM is
		// NUMERIC.
		refused(NUM, VariableDataType.VECTOR_NUMERIC, FilterValue.LESS, new Double[] { 1.0 }, "The given variable must be VECTOR_NUMERIC but is NUMERIC");
		refused(NUM, VariableDataType.NUMERIC, FilterValue.EQUALS, new Double[] { 1.0, 2.0 }, "Expected only 1 value for filter EQUALS but found 2");
		// BETWEEN with two values, one of them null, is refused as well.
		refused(NUM, VariableDataType.NUMERIC, FilterValue.BETWEEN, new Double[] { 1.0, null }, "Expected only 2 values for filter BETWEEN but found 2");
	}

	/**
	 * fail throws an AssertionError, which the catch does not take, so a call that is accepted
	 * fails the test.
	 */
	private static void refused(Variable v, VariableDataType type, FilterValue filter, Object[] values, String message) {
		try {
			Validation.checkFilterValues(v, type, filter, values);
			fail("accepted: " + message);
		} catch (DataAccessException e) {
			assertEquals(DataAccessException.ILLEGAL_ARGUMENT, e.getErrorCode());
			// endsWith is used because the message carries a prefix before the tab that precedes
			// the checked text.
			assertTrue(e.getMessage(), e.getMessage().endsWith("\t" + message));
		}
	}
}
