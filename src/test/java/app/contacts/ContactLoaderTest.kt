/*
 * Tests ContactLoader under Robolectric against a fake contacts provider. The init block creates
 * three contacts and their raw contacts: some are in a google account, one is in another account,
 * and one has no account. It then adds Data rows with deliberate duplicates and registers one
 * thumbnail stream. Each test calls one entry point against those fixed rows: searchContacts,
 * loadContact, queryContacts or loadPhoto. Changing a single row therefore changes expected values
 * in several tests.
 */
package app.contacts

import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.CommonDataKinds.Nickname
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import accounts.Account
import contactfields.ContactPhoto
import contacts.registerContactsProvider
import contacts.row
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactLoaderTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    /**
     * Raw contacts 10 and 20 belong to this account. Raw contact 30 is in another account, and raw
     * contact 11 has none.
     */
    private val google = Account("com.google", "a@x")

    init {
        registerContactsProvider().apply {
            // Contact 1 is the only contact with a lookup key, a thumbnail URI and a full-size
            // photo blob.
            row("contacts", "_id" to 1, "display_name" to "Bob Brown", "starred" to 1, "lookup" to "lk1", "photo_thumb_uri" to "content://thumbs/1", "display_photo" to "full1".toByteArray())
            // This display name starts with a lower-case letter, yet the expected order puts it
            // first, so name sorting must ignore case.
            row("contacts", "_id" to 2, "display_name" to "alice Adams", "starred" to 0)
            row("contacts", "_id" to 3, "display_name" to "Carol Clark")
            row("raw_contacts", "_id" to 10, "contact_id" to 1, "sourceid" to "s10", "account_type" to "com.google", "account_name" to "a@x")
            // Second raw contact with no account, so contact 1 is spread over two raw contacts.
            row("raw_contacts", "_id" to 11, "contact_id" to 1)
            row("raw_contacts", "_id" to 20, "contact_id" to 2, "account_type" to "com.google", "account_name" to "a@x")
            row("raw_contacts", "_id" to 30, "contact_id" to 3, "account_type" to "com.other", "account_name" to "b@y")
            // Builds a data row holding its raw contact id, contact id and MIME type, followed by
            // any dataN columns.
            fun data(raw: Int, contact: Int, mime: String, vararg v: Pair<String, Any?>) =
                row("data", "raw_contact_id" to raw, "contact_id" to contact, "mimetype" to mime, *v)
            data(10, 1, StructuredName.CONTENT_ITEM_TYPE, "data1" to "Bob Brown", "data2" to "Bob", "data3" to "Brown")
            // The nickname is on raw contact 11 and the name on raw contact 10, so loading contact
            // 1 has to merge rows from both raw contacts.
            data(11, 1, Nickname.CONTENT_ITEM_TYPE, "data1" to "Bobby")
            data(10, 1, Phone.CONTENT_ITEM_TYPE, "data1" to "555-1234", "data2" to 2)
            // Exact duplicate of the row above. loadContact keeps only one copy, but debugData
            // still counts both.
            data(10, 1, Phone.CONTENT_ITEM_TYPE, "data1" to "555-1234", "data2" to 2)
            // The primary phone. It is expected first even though it is inserted after the other
            // two rows.
            data(10, 1, Phone.CONTENT_ITEM_TYPE, "data1" to "555-9999", "data2" to 3, "is_primary" to 1)
            data(11, 1, Phone.CONTENT_ITEM_TYPE, "data1" to "555-0000", "data2" to 1)
            data(10, 1, Email.CONTENT_ITEM_TYPE, "data1" to "b@x.com", "data2" to 1)
            data(10, 1, Note.CONTENT_ITEM_TYPE, "data1" to "n1")
            // Same note text on the other raw contact. The expected note count of 1 shows that
            // duplicates collapse across raw contacts too.
            data(11, 1, Note.CONTENT_ITEM_TYPE, "data1" to "n1")
            data(10, 1, Photo.CONTENT_ITEM_TYPE, "data15" to byteArrayOf(7))
            // Membership in group 7 for contacts 1 and 3 is what the group filter matches.
            data(10, 1, GroupMembership.CONTENT_ITEM_TYPE, "data1" to 7)
            data(20, 2, Phone.CONTENT_ITEM_TYPE, "data1" to "777", "data2" to 3)
            data(30, 3, Email.CONTENT_ITEM_TYPE, "data1" to "carol@y.com")
            data(30, 3, GroupMembership.CONTENT_ITEM_TYPE, "data1" to 7)
        }
        // Only contact 1's thumbnail URI serves bytes (1, 2, 3). Every other URI has no stream,
        // and loadPhoto has to cope with that.
        shadowOf(resolver).registerInputStream(Uri.parse("content://thumbs/1"), byteArrayOf(1, 2, 3).inputStream())
    }

    /**
     * Asks only for phones and identifiers, and compares results as lists of contact ids.
     */
    private fun search(filter: Map<String, Any?>?, account: Account? = null, limit: Int? = null) =
        ContactLoader.searchContacts(resolver, setOf("phones", "identifiers"), filter, account, limit)

    @Test
    fun searchFiltersOrdersByNameAndLimits() {
        // With no filter, all three contacts come back ordered by display name, ignoring case.
        assertEquals(listOf("2", "1", "3"), search(null))
        // The id filter returns the ids in name order, not in the order they were passed.
        assertEquals(listOf("1", "3"), search(mapOf("id" to listOf("3", "1"))))
        assertEquals(listOf("2"), search(mapOf("name" to "ali")))
        // Phone and email filters match substrings: "1234" finds the number 555-1234, and "y.com"
        // finds contact 3's address.
        assertEquals(listOf("1"), search(mapOf("phone" to "1234")))
        assertEquals(listOf("3"), search(mapOf("email" to "y.com")))
        assertEquals(listOf("1", "3"), search(mapOf("group" to "7")))
        // The google account keeps contacts 2 and 1. A limit of 1 then leaves only the first in
        // name order.
        assertEquals(listOf("2", "1"), search(null, google))
        assertEquals(listOf("2"), search(null, google, 1))
        assertEquals(emptyList<String>(), search(mapOf("name" to "zzz")))
        // Filters combine: contact 3 matches the id filter but is in the other account, so the
        // result is empty.
        assertEquals(emptyList<String>(), search(mapOf("id" to listOf("3")), google))
    }

    @Test
    fun loadContactByIdDedupesSortsAndAddsExtras() {
        val props = setOf("name", "phones", "emails", "notes", "isFavorite", "identifiers", "debugData", "photoFullRes")
        // Loads contact 1 by the id string "1" with no account and with every extra property
        // requested.
        val c = ContactLoader.loadContact(resolver, "1", props, null, null, false)!!
        assertEquals("Bob" to "Bobby", c.name!!.givenName to c.name!!.nickname)
        // The primary 555-9999 comes first, and the two identical 555-1234 rows appear once.
        assertEquals(listOf("555-9999", "555-0000", "555-1234"), c.phones.map { it.number })
        // Phone types map through PhoneLabels, so type 1 gives home and type 2 gives mobile.
        assertEquals(listOf("home", "mobile"), c.phones.drop(1).map { it.label.type })
        assertEquals(listOf("b@x.com"), c.emails.map { it.email })
        assertEquals(1, c.notes.size)
        // photoFullRes returns the display_photo blob ("full1"), not the thumbnail bytes.
        assertEquals("full1", String(c.photo!!.data))
        // Only raw contact 10 adds an account, because raw contact 11 has none.
        assertEquals(listOf(android.accounts.Account("a@x", "com.google")), c.accounts.accounts)
        val extras = c.extraData!!
        assertEquals(true, extras.isFavorite)
        assertEquals("lk1", extras.rawContactSources!!.lookupKey)
        // Both raw contacts are listed, with 11 having a null account.
        assertEquals(listOf("10" to google, "11" to null), extras.rawContactSources!!.rawContactInfos.map { it.rawContactId to it.account })
        // debugData groups raw Data rows by MIME type, and the photo row's blob column comes back
        // as a string.
        assertEquals("Bw==", extras.debugData!![Photo.CONTENT_ITEM_TYPE]!!.single()["data15"])
        // Four phone rows including the duplicate, because debugData keeps rows without
        // deduplicating them.
        assertEquals(4, extras.debugData!![Phone.CONTENT_ITEM_TYPE]!!.size)
    }

    @Test
    fun loadContactByLookupKeyKeepsTheAccountsRows() {
        // Given the google account, raw contact 11's 555-0000 row is left out. The duplicate
        // 555-1234 rows still collapse, and extraData stays null because no extra property was
        // requested.
        val c = ContactLoader.loadContact(resolver, "lk1", setOf("phones"), google, null, true)!!
        assertEquals(listOf("555-9999", "555-1234"), c.phones.map { it.number })
        assertNull(c.extraData)
        // An unknown key returns null instead of throwing.
        assertNull(ContactLoader.loadContact(resolver, "nope", setOf("phones"), null, null, true))
        // Contact 2 has no photo data, so asking for photoFullRes leaves photo null.
        assertNull(ContactLoader.loadContact(resolver, "2", setOf("photoFullRes"), null, null, false)!!.photo)
    }

    @Test
    fun queryContactsReadsRowsAndThumbnail() {
        // Returns a map from id to contact. Contact 1's photo is read from its thumbnail URI
        // stream, while contact 2 has no URI and gets no photo.
        val map = ContactLoader.queryContacts(resolver, listOf("1", "2"), setOf("isFavorite"), true)
        assertEquals(listOf("Bob Brown", "alice Adams"), listOf(map["1"]!!.displayName, map["2"]!!.displayName))
        assertEquals(listOf(true, false), listOf(map["1"]!!.isFavorite, map["2"]!!.isFavorite))
        assertArrayEquals(byteArrayOf(1, 2, 3), map["1"]!!.photo!!.data)
        assertNull(map["2"]!!.photo)
    }

    @Test
    fun loadPhotoKeepsOldPhotoWhenThumbnailUnreadable() {
        val contact = contacts2.MutableContact("9", photo = ContactPhoto(byteArrayOf(5)))
        // Neither a null URI nor a URI with no registered stream replaces the photo the contact
        // already has.
        ContactLoader.loadPhoto(contact, resolver, null)
        ContactLoader.loadPhoto(contact, resolver, "content://thumbs/missing")
        assertArrayEquals(byteArrayOf(5), contact.photo!!.data)
        // After the photo is set to an empty array, a readable thumbnail replaces it with bytes
        // (1, 2, 3).
        contact.photo = ContactPhoto(ByteArray(0))
        ContactLoader.loadPhoto(contact, resolver, "content://thumbs/1")
        assertArrayEquals(byteArrayOf(1, 2, 3), contact.photo!!.data)
    }
}
