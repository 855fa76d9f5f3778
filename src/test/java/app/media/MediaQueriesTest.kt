/*
 * Tests media and contact queries against Robolectric content providers. TestProvider answers
 * every media query with the cursor held in its shared companion field. The contacts provider is
 * seeded with three groups and five data rows in init. Each test sets the cursor through rows
 * before querying, so a query sees whatever cursor the last rows call left.
 */
package app.media

import accounts.Account
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import org.robolectric.RuntimeEnvironment
import contacts.registerContactsProvider
import groups.ContactGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Serves the media rows of each test. */
class TestProvider : ContentProvider() {
    /**
     * Shared by every TestProvider instance and every test. While it is null, query returns no
     * cursor.
     */
    companion object { var rows: MatrixCursor? = null }
    override fun onCreate() = true
    /**
     * Ignores the URI, projection, selection and sort order.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = rows
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MediaQueriesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://media.test/audio/7")

    init {
        // Binds TestProvider to the media.test authority that uri points at.
        Robolectric.setupContentProvider(TestProvider::class.java, "media.test")
        registerContactsProvider().db.apply {
            // Group 2 has 1 in its last column and is expected to be skipped as deleted. Group 3
            // has a NULL third column.
            execSQL("INSERT INTO groups VALUES (1, 'Friends', 't', 'n', 0), (2, 'Old', 't', 'n', 1), (3, 'Work', NULL, 'n', 0)")
            val m = "'${ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}'"
            // Contact 10 appears twice in group 1, and contact 12 has a different mimetype. So
            // group 1 has two distinct members (10 and 11), and group 3 has one (13).
            execSQL("INSERT INTO data (contact_id, mimetype, data1) VALUES ('10', $m, '1'), ('10', $m, '1'), ('11', $m, '1'), ('12', 'other', '1'), ('13', $m, '3')")
        }
    }

    private fun rows(columns: Array<String>, vararg row: Any?) {
        // With no values given, the cursor keeps its columns but has no rows.
        TestProvider.rows = MatrixCursor(columns).apply { if (row.isNotEmpty()) addRow(row) }
    }

    @Test
    fun mediaMetadataKeepsOnlyColumnsWithValues() {
        // artist is null, so it must not appear in the result map.
        rows(arrayOf("title", "duration", "artist"), "Song", 1500L, null)
        val result = queryMediaMetadata(context, uri, "Alarm", null, true)
        // The title argument is stored under title, while the cursor's title column comes back as
        // mediaTitle.
        assertEquals(setOf("uri", "title", "hasHapticChannels", "mediaTitle", "duration"), result.keys)
        assertEquals("Alarm", result["title"])
        assertEquals("Song", result["mediaTitle"])
        assertEquals(1500L, result["duration"])
        // With these arguments nothing from the cursor is used, and only the uri key remains.
        assertEquals(mapOf("uri" to uri.toString()), queryMediaMetadata(context, uri, "Alarm", "t", false))
        rows(arrayOf("title"))
        // An empty cursor also leaves only uri, even with the last argument true.
        assertEquals(mapOf("uri" to uri.toString()), queryMediaMetadata(context, uri, "Alarm", "t", true))
    }

    @Test
    fun ringtoneTypeIsTheFirstSetFlag() {
        val columns = arrayOf("is_ringtone", "is_notification", "is_alarm")
        rows(columns, 0, 1, 1)
        // is_ringtone is 0, so the first set flag in the order ringtone, notification, alarm is
        // notification, even though is_alarm is also 1.
        assertEquals("notification", queryRingtoneType(context, uri))
        // Flag columns that are absent from the cursor are tolerated.
        rows(arrayOf("is_alarm"), 1)
        assertEquals("alarm", queryRingtoneType(context, uri))
        rows(columns, 0, 0, 0)
        assertNull(queryRingtoneType(context, uri))
        rows(columns)
        assertNull(queryRingtoneType(context, uri))
    }

    @Test
    fun groupsSkipDeletedAndCountEachMemberOnce() {
        val resolver = context.contentResolver
        // The count is 2 because contact 10's duplicate membership row is counted once.
        assertEquals(ContactGroup("1", "Friends", Account("t", "n"), 2), queryGroup(resolver, "1", true))
        // Group 3's NULL column gives a null Account, and with false the count is null as well.
        assertEquals(ContactGroup("3", "Work", null, null), queryGroup(resolver, "3", false))
        assertNull(queryGroup(resolver, "2", true))
        // An unknown id yields null here, and countGroupMembers yields 0 for it.
        assertNull(queryGroup(resolver, "9", true))
        assertEquals(1, countGroupMembers(resolver, "3"))
        assertEquals(0, countGroupMembers(resolver, "9"))
    }
}
