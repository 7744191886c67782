/*
 * Checks Storage against the app database that the host opens at start. It looks up columns of the
 * existing session table, creates a table, inserts rows with and without returning the row id, and
 * runs a query whose bound arguments keep their SQL types.
 */
package com.ixlevio.sdk

import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @Test fun appDatabaseOpenedAtStartKeepsTypedValues() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        RnHost.start(app)
        val s = Storage(app)
        // tableHasColumn answers false for an unknown column rather than throwing.
        assertTrue(s.tableHasColumn("session", "managedby"))
        assertFalse(s.tableHasColumn("session", "nope"))
        s.execute("CREATE TABLE t (n INTEGER, b BLOB)", null)
        s.insert("INSERT INTO t VALUES (?, ?)", arrayOf(7L, byteArrayOf(1, 2)))
        // This is the second row in a new table, so the returned row id is 2; the Kotlin null is
        // bound as SQL NULL.
        assertEquals(2L, s.insertWithRowID("INSERT INTO t VALUES (?, ?)", arrayOf(8L, null)))
        // Bound with their types: a blob only equals a blob.
        s.query("SELECT typeof(?), typeof(?), typeof(?), count(*) FROM t WHERE b = ?", arrayOf(1L, 2.5, null, byteArrayOf(1, 2))).use {
            it.moveToFirst()
            // count(*) is 1 because only the first row's blob equals the bound byte array; all
            // four result columns are read as strings.
            assertEquals(listOf("integer", "real", "null", "1"), (0..3).map(it::getString))
        }
        s.close()
    }
}
