/*
 * Formats dates and timestamps as text in either GMT or Europe/Paris, and lists the hours at which
 * daylight-saving status flips. Each public formatter asks a private factory for a new
 * SimpleDateFormat with the wanted pattern and zone, so no formatter instance is shared between
 * calls or threads. formatTimestamp and getFormattedStamp both pick the zone from a
 * LoggingTimeZone. The first treats every value other than UTC_TIME as local. The second returns
 * null and logs an error for a null timestamp or any other zone.
 */
package cern.accdm.timeseries.access.util;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtils {

	private static final String INSTRUMENTATION_DATE_FORMAT_PATTERN = "yyMMdd HH:mm";

	public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static final String TIMESTAMP_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("GMT");

	public static final TimeZone LOCAL_TIMEZONE = TimeZone.getTimeZone("Europe/Paris");

	private static final Logger LOGGER = LoggerFactory.getLogger(DateUtils.class);

	public static String formatTimestamp(Timestamp timestamp, LoggingTimeZone timeZone) {
		return timeZone.equals(LoggingTimeZone.UTC_TIME) ? formatAsUTCTime(timestamp) : formatAsLocalTime(timestamp);
	}

	public static String formatAsLocalDate(Date date) {
		DateFormat dateFormat = getLocalTimeZoneDateFormat();
		return dateFormat.format(date);
	}

	public static String formatAsLocalTime(Timestamp time) {
		DateFormat dateFormat = getLocalTimeZoneTimestampFormat();
		return dateFormat.format(time);
	}

	public static String formatAsUTCDate(Date date) {
		DateFormat dateFormat = getUTCTimeZoneDateFormat();
		return dateFormat.format(date);
	}

	public static String formatAsUTCTime(Timestamp time) {
		DateFormat dateFormat = getUTCTimeZoneTimestampFormat();
		return dateFormat.format(time);
	}

	/**
	 * No time zone is set on this formatter, so it renders in the JVM default zone; 2010-08-31
	 * 14:41 gives "100831 14:41".
	 */
	public static String formatForInstrumentation(Timestamp time) {
		DateFormat dateFormat = getInstrumentationDateFormat();
		return dateFormat.format(time);
	}

	private static DateFormat getDateFormat() {
		return new SimpleDateFormat(DATE_FORMAT_PATTERN);
	}

	/**
	 * Both calendars are built without a zone, so they use the JVM default zone. Start is cut back
	 * to its whole hour, then the loop steps one hour at a time and records each hour mark whose
	 * DST status differs from the last one seen. For example, a start of 01:30 checks 02:00, 03:00
	 * and so on. Because the step comes before the check, the last hour examined is the first
	 * whole hour at or past end.
	 */
	public static List<Date> getDaylightSavingChanges(Date start, Date end) {
		List<Date> changesDST = new ArrayList<Date>();
		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(start);
		endCal.setTime(end);
		TimeZone tz = startCal.getTimeZone();
		LOGGER.info("TimeZone: " + tz.toString());
		boolean inDST = tz.inDaylightTime(startCal.getTime());
		LOGGER.info((startCal.getTime() + " in DST: " + inDST)); // in DST or StdTime
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		// check if in/out DST (1/0) on each hour on the interval [start , end]
		while (startCal.before(endCal)) {
			startCal.add(Calendar.HOUR_OF_DAY, 1);
			if (tz.inDaylightTime(startCal.getTime()) != inDST) {
				LOGGER.info((startCal.getTime() + " DST Change"));
				changesDST.add(startCal.getTime());
				// Refreshing the flag lets the next flip, in either direction, be detected as
				// well.
				inDST = tz.inDaylightTime(startCal.getTime());
			}
		}
		return changesDST;
	}

	public static String getFormattedStamp(Timestamp timestamp, LoggingTimeZone timeZone) {
		// Stays null on both error branches, so callers must handle a null result.
		String stamp = null;
		if (timeZone.equals(LoggingTimeZone.LOCAL_TIME) && timestamp != null) {
			stamp = formatAsLocalTime(timestamp);
		} else if (timeZone.equals(LoggingTimeZone.UTC_TIME) && timestamp != null) {
			stamp = formatAsUTCTime(timestamp);
		} else if (timestamp == null) {
			LOGGER.error("Cannot format a null Timestamp!");
		} else {
			LOGGER.error("Unsupported timeZone for formatting: " + timeZone);
		}
		return stamp;
	}

	private static DateFormat getInstrumentationDateFormat() {
		return getInstrumentationFormat();
	}

	private static DateFormat getInstrumentationFormat() {
		return new SimpleDateFormat(INSTRUMENTATION_DATE_FORMAT_PATTERN);
	}

	private static DateFormat getLocalTimeZoneDateFormat() {
		DateFormat dateFormat = getDateFormat();
		dateFormat.setTimeZone(LOCAL_TIMEZONE);
		return dateFormat;
	}

	private static DateFormat getLocalTimeZoneTimestampFormat() {
		DateFormat dateFormat = getTimestampFormat();
		dateFormat.setTimeZone(LOCAL_TIMEZONE);
		return dateFormat;
	}

	private static DateFormat getTimestampFormat() {
		return new SimpleDateFormat(TIMESTAMP_FORMAT_PATTERN);
	}

	private static DateFormat getUTCTimeZoneDateFormat() {
		DateFormat dateFormat = getDateFormat();
		dateFormat.setTimeZone(UTC_TIMEZONE);
		return dateFormat;
	}

	private static DateFormat getUTCTimeZoneTimestampFormat() {
		DateFormat dateFormat = getTimestampFormat();
		dateFormat.setTimeZone(UTC_TIMEZONE);
		return dateFormat;
	}

	/**
	 * @return a GMT-based calendar
	 */
	public static Calendar newUTCCalendar() {
		return new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	}

}
