/*
 * Runs Product.main with System.out captured. It checks that the only output is the client version
 * plus one line separator, and pins that version.
 */
package cern.accdm.timeseries.access.client.commandline;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The client version program. */
public class ProductTest {

	@Test
	public void mainPrintsClientVersion() {
		// The original stream is kept so the finally block restores it even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			Product.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(Product.getClientVersion() + System.lineSeparator(), captured.toString());
		assertEquals("5.6.2", Product.getClientVersion());
	}
}
