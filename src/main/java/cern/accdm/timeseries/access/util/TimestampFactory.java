/*
 * Turns date-time strings into java.sql.Timestamp values read in GMT or Europe/Paris, and builds
 * timestamps relative to the current clock. Input first passes through checkFormatPattern, which
 * pads shorter date prefixes out to the full millisecond pattern. A new SimpleDateFormat set to
 * the chosen zone then parses the padded text. Offsets are computed as System.currentTimeMillis
 * plus a multiple of a LoggingTimeInterval length. main runs a printed demo of parsing and
 * formatting through DateUtils.
 */
package cern.accdm.timeseries.access.util;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimestampFactory {

	private static final String TIMESTAMP_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("GMT");

	private static final TimeZone LOCAL_TIMEZONE = TimeZone.getTimeZone("Europe/Paris");

	private static final Logger LOGGER = LoggerFactory.getLogger(TimestampFactory.class);

	/**
	 * After every "T" becomes a space, only lengths 4, 7, 10, 13, 19 and 23 are accepted, and the
	 * missing fields are filled with their lowest values. For example, "2010-08-31T14" (13
	 * characters) becomes "2010-08-31 14:00:00.000". Only the length is checked here, so a
	 * 16-character "yyyy-MM-dd HH:mm" is rejected, while the content is left to the parser.
	 */
	private static String checkFormatPattern(String sIn) {
		// We allow users to pass in a time string in the ISO format, which contains a T char to split the date and time portions
		String s = sIn.replace("T", " ");
		if(s.length()==4) {
			return s+"-01-01 00:00:00.000";
		}
		if(s.length()==7) {
			return s+"-01 00:00:00.000";
		}
		if(s.length()==10) {
			return s+" 00:00:00.000";
		}
		if(s.length()==13) {
			return s+":00:00.000";
		}

		if(s.length()==19) {
			return s+".000";
		}
		if(s.length()==23) {
			return s;
		}
		throw new IllegalArgumentException("Timestamp format must be: "+TIMESTAMP_FORMAT_PATTERN+" , but was given: "+s);
	}

	/**
	 * The padded text is read as GMT wall time, so "2010-08-12 11:34:17.664" is that instant in
	 * UTC. parseLocalTimestamp reads the same text as Paris summer time, two hours earlier.
	 */
	public static Timestamp parseUTCTimestamp(final String uTCTimestampAsISOString) {
		Timestamp t = null;
		try {
			t = new Timestamp(getUTCTimeZoneTimestampFormat().parse(checkFormatPattern(uTCTimestampAsISOString)).getTime());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		return t;
	}

	public static Timestamp parseLocalTimestamp(final String localTimestampAsISOString) {
		Timestamp t = null;
		// On a parse failure this rethrows as RuntimeException, as the UTC variant
		// does. A bad length throws in both.
		try {
			t = new Timestamp(getLocalTimeZoneTimestampFormat().parse(checkFormatPattern(localTimestampAsISOString)).getTime());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		return t;
	}

	/**
	 * Any zone other than UTC_TIME parses as local time.
	 */
	public static Timestamp parseTimestamp(final String timestampAsISOString, final LoggingTimeZone timeZone) {
		return timeZone.equals(LoggingTimeZone.UTC_TIME) ? parseUTCTimestamp(timestampAsISOString) : parseLocalTimestamp(timestampAsISOString);
	}

	public static Timestamp getCurrentTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Takes the current time and moves it by unit many timeInterval units in time.
	 * 
	 * For example: 
	 * getTimeOffset(-1, LoggingTimeInterval.DAY) means one day before
	 * 
	 * @return the offset Timestamp, or the current time if timeInterval is null
	 */
	public static Timestamp getTimeOffset(int unit, LoggingTimeInterval timeInterval) {
		if (timeInterval != null) {
			// Adds getTimeMs() times unit to now, so a negative unit moves into the past and a
			// unit of 0 returns the current time.
			return new Timestamp(System.currentTimeMillis() + (timeInterval.getTimeMs() * unit));
		} else {
			return getCurrentTime();
		}
	}

	/**
	 * @return the maximum allowed endDate, one minute before the current time
	 */
	public static Timestamp maxEndTime() {
		return getTimeOffset(-1, LoggingTimeInterval.MINUTE);
	}

	private static DateFormat getLocalTimeZoneTimestampFormat() {
		DateFormat dateFormat = getTimestampFormat();
		dateFormat.setTimeZone(LOCAL_TIMEZONE);
		return dateFormat;
	}

	private static DateFormat getTimestampFormat() {
		return new SimpleDateFormat(TIMESTAMP_FORMAT_PATTERN);
	}

	private static DateFormat getUTCTimeZoneTimestampFormat() {
		DateFormat dateFormat = getTimestampFormat();
		dateFormat.setTimeZone(UTC_TIMEZONE);
		return dateFormat;
	}

	public static void main(String[] args) {
		test();
	}

	/**
	 * Prints results for manual inspection and asserts nothing.
	 */
	private static void test() {
		Timestamp localTime = TimestampFactory.parseLocalTimestamp("2010-08-31 14:41:00");
		Timestamp localTime2 = new Timestamp(System.currentTimeMillis());
		Timestamp localTime3 = TimestampFactory.getTimeOffset(365, LoggingTimeInterval.DAY);
	
	
		System.out.println("localTime" + DateUtils.formatAsLocalTime(localTime));
		System.out.println("localTime2" + DateUtils.formatAsLocalTime(localTime2));
		System.out.println("localTime3" + DateUtils.formatAsLocalTime(localTime3));
		String timestampAsISOString = "2010-08-12 11:34:17.664";
		System.out.println(TimestampFactory.parseUTCTimestamp(timestampAsISOString));
		System.out.println(TimestampFactory.parseLocalTimestamp(timestampAsISOString));
		Timestamp endTime = new Timestamp(System.currentTimeMillis());
		System.out.println("Local Time Formatted As Local Time             : " + DateUtils.formatAsLocalTime(endTime));
		System.out.println("Local Time Formatted As UTC Time               : " + DateUtils.formatAsUTCTime(endTime));
		System.out.println();
		System.out.println();
		Timestamp t = null;
		DateFormat dateFormat = getUTCTimeZoneTimestampFormat();
		try {
			t = new Timestamp(dateFormat.parse("2007-08-23 08:31:35.070").getTime());
		} catch (ParseException e) {
			LOGGER.error("Failed to convertLocalTime");
		}
		// Timestamp.toString renders in the JVM default zone, unlike the two DateUtils lines
		// below, which fix the zone.
		System.out.println("UTC Time Converted to Local Time and toString()                   : " + t.toString());
		System.out.println("UTC Time Converted to Local Time and Formatted As Local Time      : " + DateUtils.formatAsLocalTime(t));
		System.out.println("UTC Time Converted to Local Time and Formatted As UTC Time        : " + DateUtils.formatAsUTCTime(t));
	}

}
