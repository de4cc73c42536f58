/*
 * Runs TimestampFactory.main with standard output captured and checks the printed local time and
 * the local and UTC renderings of one instant.
 */
package cern.accdm.timeseries.access.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The parse and format checks program. */
public class TimestampFactoryTest {

	@Test
	public void mainPrintsChecks() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			TimestampFactory.main(new String[0]);
		} finally {
			// Restoring in finally keeps System.out captured only while main runs, even if it
			// throws.
			System.setOut(out);
		}
		String text = captured.toString();
		assertTrue(text, text.startsWith("localTime2010-08-31 14:41:00.000"));
		assertTrue(text, text.contains("Formatted As Local Time      : 2007-08-23 10:31:35.070"));
		assertTrue(text, text.contains("Formatted As UTC Time        : 2007-08-23 08:31:35.070"));
	}
}
