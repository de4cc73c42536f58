/*
 * Checks that FundamentalFile refuses an Excel table too long for one sheet, with a
 * DataAccessException saying "Too many values", and leaves no file on disk. It then checks that
 * the same model, cut to two rows, is written to the same path.
 */
package cern.accdm.timeseries.access.client.commandline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.io.File;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FundamentalFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void excelTableBeyondTheSheetRowsIsRefused() throws Exception {
		// One header row plus 65536 table rows do not fit in an XLS sheet.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "F", "D", "N" }, 65536);
		File file = new File(tmp.getRoot(), "fundamentals.xls");
		try {
			new FundamentalFile(new JTable(model), "Details", LoggingTimeZone.UTC_TIME).writeExcel(file.getPath(), "details");
			fail("written");
		} catch (DataAccessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Too many values"));
		}
		// The refused write must not leave a partial file, or the later length check could pass on
		// leftovers.
		assertFalse(file.exists());

		// Cutting the model to two rows drops the other 65534, and the one value set keeps the
		// table from being all empty.
		model.setRowCount(2);
		model.setValueAt("F1", 0, 0);
		new FundamentalFile(new JTable(model), "Details", LoggingTimeZone.UTC_TIME).writeExcel(file.getPath(), "details");
		assertTrue(file.length() > 0);
	}
}
