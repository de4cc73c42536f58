/*
 * Round-trips DatasourcePreferences through its "->" joined database string. It also checks the
 * data location each chain maps to, its display label, and how unknown or repeated entries are
 * handled.
 */
package cern.accdm.timeseries.access.domain.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DatasourcePreferencesTest {

	@Test
	public void dbStringRoundTripAndLabels() {
		assertEquals("LHCLOG_PRO->LHCLOG_TEST->MEASDB_PRO->MEASDB_DEV", DatasourcePreferences.LHCLOG_PRO_DEFAULT.toDBString());
		// The chain starts with MEASDB_DEV, and the location it maps to is MDB_DEV.
		DatasourcePreferences read = DatasourcePreferences.valueOf("MEASDB_DEV->LHCLOG_PRO->MEASDB_PRO");
		assertEquals("MEASDB_DEV->LHCLOG_PRO->MEASDB_PRO", read.toDBString());
		assertEquals(DataLocationPreferences.MDB_DEV, read.getDataLocationPreferences());
		assertTrue(DatasourcePreferences.valueOf(DatasourcePreferences.MEASDB_DEV_DEFAULT.toDBString()).equals(DatasourcePreferences.MEASDB_DEV_DEFAULT));
		assertEquals("MDB (DEV->PRO)  -> LDB (PRO->TEST)", DatasourcePreferences.valueOf("MEASDB_DEV->MEASDB_PRO->LHCLOG_PRO->LHCLOG_TEST").toString());
		assertEquals("LDB DEV", DatasourcePreferences.valueOf("LHCLOG_DEV").toString());
		// A chain holding only LHCLOG_TEST maps to LDB_PRO.
		assertEquals(DataLocationPreferences.LDB_PRO, DatasourcePreferences.valueOf("LHCLOG_TEST").getDataLocationPreferences());

		// unknown tokens are skipped, repeats dropped, order is preference
		DatasourcePreferences skipped = DatasourcePreferences.valueOf("NOPE->LHCLOG_PRO->LHCLOG_PRO->MEASDB_PRO");
		// NOPE and the second LHCLOG_PRO are both dropped, leaving two entries.
		assertEquals("LHCLOG_PRO->MEASDB_PRO", skipped.toDBString());
		// Equality depends on order, so the reversed chain is a different preference.
		assertFalse(skipped.equals(DatasourcePreferences.valueOf("MEASDB_PRO->LHCLOG_PRO")));
		// A chain with no fixed label falls back to this text.
		assertEquals("Description not available", skipped.toString());
		// With no known entry the chain is empty, and getFirst gives null.
		assertNull(DatasourcePreferences.valueOf("NOPE").getFirst());
	}
}
