/*
 * Checks that SessionNotificationHandler.openDatabase, given DatabaseSettings with a name, returns
 * a helper whose writable database is open and stored at a path ending in that same name.
 */
package app.offline

import org.robolectric.RuntimeEnvironment
import app.storage.DatabaseSettings
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionNotificationHandlerTest {
    @Test
    fun openDatabaseOpensTheNamedDatabase() {
        val handler = SessionNotificationHandler(RuntimeEnvironment.getApplication())
        val db = handler.openDatabase(DatabaseSettings("offline.db")).writableDatabase
        assertTrue(db.isOpen)
        assertTrue(db.path.endsWith("offline.db"))
    }
}
