/*
 * Tests the contact-store helpers against the in-memory contacts provider and a JavaDataStorage.
 * It covers ContactLookupTask over batches of contact ids, removeBatchesForContact, preset-id
 * bookkeeping in preferences, and the null-tolerant cursor getters. seedRawContacts puts contacts
 * 1 (raw 10 and 11) and 3 (raw 30) in account g/a, and contact 2 (raw 20) in account o/a, so the
 * account filter is visible in the results.
 */
package contacts

import android.database.MatrixCursor
import androidx.datastore.preferences.core.stringSetPreferencesKey
import accounts.Account
import com.google.firebase.datastorage.JavaDataStorage
import contacts.handlers.getIntOrNull
import contacts.handlers.getLongOrNull
import contacts.handlers.getStringOrEmpty
import contacts.handlers.getStringOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContactStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver

    private fun seedRawContacts() = registerContactsProvider().apply {
        row("raw_contacts", "_id" to 10, "contact_id" to 1, "account_type" to "g", "account_name" to "a")
        row("raw_contacts", "_id" to 11, "contact_id" to 1, "account_type" to "g", "account_name" to "a")
        row("raw_contacts", "_id" to 20, "contact_id" to 2, "account_type" to "o", "account_name" to "a")
        row("raw_contacts", "_id" to 30, "contact_id" to 3, "account_type" to "g", "account_name" to "a")
    }

    @Test
    fun lookupTaskCollectsAccountContactAndRawIdsPerBatch() {
        seedRawContacts()
        val account = Account("g", "a")
        val contactIds = mutableSetOf<String>()
        // chunked(2) yields the batches [1, 2] and [3]. With 1 the task collects contact ids, and
        // contact 2 is dropped because its account type is o.
        listOf("1", "2", "3").chunked(2).forEach(ContactLookupTask(account, 1, resolver, contactIds))
        assertEquals(setOf("1", "3"), contactIds)
        val rawIds = mutableListOf<Long>()
        // With 2 the task collects raw contact ids instead, in the order 10, 11, 30.
        listOf("1", "2", "3").chunked(2).forEach(ContactLookupTask(account, 2, resolver, rawIds))
        assertEquals(listOf(10L, 11L, 30L), rawIds)
    }

    @Test
    fun removeBatchesDeletesEveryRawContactOfTheContacts() {
        val provider = seedRawContacts()
        // Every raw contact of contacts 1 and 3 is deleted, leaving only raw contact 20.
        removeBatchesForContact(listOf("1", "3"), resolver)
        assertEquals(listOf("20"), provider.db.rawQuery("SELECT _id FROM raw_contacts", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        })
    }

    @Test
    fun presetIdsAreCountedMovedEvictedAndProcessed() {
        val store = JavaDataStorage(context, "presets")
        val a = stringSetPreferencesKey("a")
        val b = stringSetPreferencesKey("b")
        // Adds p01 to p29 to list "a" one edit at a time, then p30.
        for (i in 1..29) store.editSync { addPresetId("p%02d".format(i), "a", a, it) }
        store.editSync { addPresetId("p30", "a", a, it) }
        var prefs = store.getAllSync()
        // The count stays at 29 and p01 is gone, so adding the 30th id evicted the oldest.
        assertEquals(29L, prefs[IdPreferences.countKey])
        assertEquals((2..30).map { "p%02d".format(it) }.toSet(), prefs[a])
        // Adding p30 to list "b" moves it out of "a", and processing p05 removes that id too. That
        // leaves 29 - 2 = 27 in "a", while the count stays 29.
        store.editSync { addPresetId("p30", "b", b, it) }
        store.editSync { processPresetId("p05", it) }
        prefs = store.getAllSync()
        assertEquals(setOf("p30"), prefs[b])
        assertEquals(27, (prefs[a] as Set<*>).size)
        assertEquals("p05", prefs[IdPreferences.optimizedIdsKey])
        assertEquals(29L, prefs[IdPreferences.countKey])
    }

    @Test
    fun cursorHelpersGiveEmptyOrNullForMissingColumnsAndSqlNull() {
        // The single row has SQL null in s and 5 in n.
        val cursor = MatrixCursor(arrayOf("s", "n")).apply { addRow(arrayOf(null, 5L)); moveToFirst() }
        assertEquals("", cursor.getStringOrEmpty("s"))
        assertEquals("", cursor.getStringOrEmpty("missing"))
        assertNull(cursor.getStringOrNull("s"))
        assertNull(cursor.getIntOrNull("missing"))
        assertEquals(5L, cursor.getLongOrNull("n"))
        // Reading the null string column s with getLongOrNull gives 0, not null.
        assertEquals(0L, cursor.getLongOrNull("s"))
    }
}
