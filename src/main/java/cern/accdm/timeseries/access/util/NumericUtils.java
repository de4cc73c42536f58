package cern.accdm.timeseries.access.util;

/**
 * Custom utilities to work with numbers.
 */
public class NumericUtils {

	/**
	 * Minimum long number which can be safely converted to double.
	 */
	private static final long MIN_DOUBLE_LONG_REPRESENTATION = -9007199254740991L;

	/**
	 * Maximum long number which can be safely converted to double.
	 */
	private static final long MAX_DOUBLE_LONG_REPRESENTATION = 9007199254740991L;
	
	/**
	 * Exception to be thrown when trying to convert double to long.
	 */
	private static final ArithmeticException ARITHMETIC_DOUBLE_TO_LONG_EXCEPTION =
			new ArithmeticException("Can't convert double to long. Use double representation instead.");
	
	/**
	 * Exception to be thrown when trying to convert long to double.
	 */
	private static final ArithmeticException ARITHMETIC_LONG_TO_DOUBLE_EXCEPTION =
			new ArithmeticException("Can't convert long to double. Use long representation instead.");

	/**
	 * Tries to safely convert long number to double representation. In case double representation is not exact
	 * throws {@link ArithmeticException}
	 */
	public static double convertLongToDoubleSafely(long longValue) {
		// The bound is 2^53 - 1, the largest magnitude up to which every long has an exact double.
		// Beyond it, 2^53 + 1 would round to 2^53.
		if (longValue < MIN_DOUBLE_LONG_REPRESENTATION || longValue > MAX_DOUBLE_LONG_REPRESENTATION) {
			throw ARITHMETIC_LONG_TO_DOUBLE_EXCEPTION;
		}

		return longValue;
	}

	/**
	 * Tries to safely convert double number to long representation. In case long representation is not exact
	 * throws {@link ArithmeticException}
	 */
	public static long convertDoubleToLongSafely(double doubleValue) {
		// Rejects fractions and NaN, because floor(NaN) never equals NaN. Infinities fail the
		// range checks.
		if (Math.floor(doubleValue) != doubleValue || doubleValue > Long.MAX_VALUE || doubleValue < Long.MIN_VALUE) {
			throw ARITHMETIC_DOUBLE_TO_LONG_EXCEPTION;
		}

		return (long) doubleValue;
	}

	/**
	 * Tries to convert double value to long in a safe way in order to print it in a more eye-friendly form.
	 * 
	 * Doesn't throw any exceptions. Values will not be converted in case long representation is not safe.
	 */
	public static String convertDoubleToStringEfficiently(double doubleValue) {
		// NaN is rendered as an empty string, not "NaN".
		if (Double.isNaN(doubleValue)) {
			return "";
		}

		try {
			// Whole values lose the ".0", so 3.0 gives "3" while 2.5 stays "2.5".
			return String.valueOf(convertDoubleToLongSafely(doubleValue));
		} catch (ArithmeticException e) {
			// Do nothing - value can't be safely converted to long. Falling back to double representation.
		}

		return String.valueOf(doubleValue);
	}

	/**
	 * Unlike ==, two NaNs count as equal. 0.0 and -0.0 are also equal.
	 */
	public static boolean areEqual(double d1, double d2) {
		if (d1 == d2) {
			return true;
		} else if (Double.isNaN(d1) && Double.isNaN(d2)) {
			return true;
		} else {
			return false;
		}
	}
}
