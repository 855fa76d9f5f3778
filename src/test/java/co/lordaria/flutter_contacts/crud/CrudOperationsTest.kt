/*
 * Checks that each contact-property update and delete operation, run as a ContentResolver batch
 * against the in-memory contacts provider, rewrites or removes the data row whose id is in the
 * property's metadata. The provider is seeded with rows 101 to 109 holding old values, and each
 * update targets one of them. row() then reads columns back so the test can compare them. The test
 * also checks that a null or non-numeric id throws IllegalStateException when the operation is
 * built, and that the FromJson helpers turn maps into metadata and labels.
 */
package co.lordaria.flutter_contacts.crud

import android.content.ContentProviderOperation
import android.database.DatabaseUtils
import android.provider.ContactsContract
import co.lordaria.flutter_contacts.crud.models.properties.PhoneLabelFromJson
import co.lordaria.flutter_contacts.crud.models.properties.PhoneMetadataFromJson
import co.lordaria.flutter_contacts.crud.utils.*
import contacts.registerContactsProvider
import contacts.row
import labels.Label
import metadata.PropertyMetadata
import models.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrudOperationsTest {
    /**
     * Every seeded row starts with type 9, label "old", city OldCity and title OldTitle, so each
     * assertion can tell which columns an update overwrote and which it left alone.
     */
    private val provider = registerContactsProvider().apply {
        for (id in 101..109) row("data", "_id" to id, "data2" to 9, "data3" to "old", "data7" to "OldCity", "data4" to "OldTitle")
    }

    /**
     * Goes through the application's ContentResolver, so the batch reaches the provider registered
     * under ContactsContract.AUTHORITY.
     */
    private fun apply(vararg ops: ContentProviderOperation) =
        RuntimeEnvironment.getApplication().contentResolver.applyBatch(ContactsContract.AUTHORITY, arrayListOf(*ops))

    /**
     * Returns the named columns of one data row as strings, in the order given; an id with no row
     * makes getString throw, because the cursor stays before the first row.
     */
    private fun row(id: Int, vararg cols: String): List<String?> =
        provider.db.rawQuery("SELECT ${cols.joinToString()} FROM data WHERE _id = ?", arrayOf("$id")).use { c ->
            c.moveToFirst(); cols.indices.map { c.getString(it) }
        }

    private fun meta(id: String?) = PropertyMetadata(id)

    @Test
    fun updatesWriteOneDataRowWithMappedTypeLabelAndPrimary() {
        apply(
            AddressUpdateOperation(AddressProperty(Label("home", null), meta("101"), street = "  Main St ", city = " ")),
            EmailUpdateOperation(EmailEntry("e@x.com", Label("work", null), true, meta("0102"))),
            EventUpdateOperation(EventProperty(null, 3, 4, Label("birthday", null), meta("103"))),
            NoteUpdateOperation(NoteProperty("note", meta("104"))),
            OrganizationUpdateOperation(OrganizationProperty(meta("105"), company = " Acme ", title = "")),
            PhoneUpdateOperation(PhoneEntry("555", Label("custom", "Boat"), false, meta("106"))),
            RelationUpdateOperation(RelationProperty("Ann", Label("mother", null), meta("107"))),
            SocialMediaUpdateOperation(SocialMediaProperty("me", Label("whatsapp", null), meta("108"))),
            WebsiteUpdateOperation(WebsiteProperty("x.com", Label("blog", null), meta("109")))
        )
        // The street "  Main St " is trimmed, and the blank city leaves OldCity in place; home
        // becomes type 1, and the old label is cleared to null.
        assertEquals(listOf("Main St", "OldCity", "1", null), row(101, "data4", "data7", "data2", "data3"))
        // The metadata id "0102", with its leading zero, still addresses row 102; work becomes
        // type 2, and the primary flag is written as 1.
        assertEquals(listOf("e@x.com", "2", "1"), row(102, "data1", "data2", "is_primary"))
        // An event with no year is written as "--03-04", and birthday becomes type 3.
        assertEquals(listOf("--03-04", "3"), row(103, "data1", "data2"))
        assertEquals(listOf("note"), row(104, "data1"))
        // " Acme " is trimmed, and the empty title keeps OldTitle.
        assertEquals(listOf("Acme", "OldTitle"), row(105, "data1", "data4"))
        // The custom label gives type 0 with Boat as label text, and a false primary flag writes
        // 0.
        assertEquals(listOf("555", "0", "Boat", "0"), row(106, "data1", "data2", "data3", "is_primary"))
        assertEquals(listOf("Ann", "8"), row(107, "data1", "data2"))
        // whatsapp is stored as the custom protocol (-1 in data5), with its name in data6.
        assertEquals(listOf("me", "-1", "whatsapp"), row(108, "data1", "data5", "data6"))
        assertEquals(listOf("x.com", "2"), row(109, "data1", "data2"))
        // With a year, value() gives a full date with zero-padded month and day.
        assertEquals("2024-12-01", EventProperty(2024, 12, 1, Label("other", null), null).value())
        // A null id or a non-numeric one fails as soon as the operation is constructed, before any
        // batch runs.
        assertThrows(IllegalStateException::class.java) { NoteUpdateOperation(NoteProperty("n", null)) }
        assertThrows(IllegalStateException::class.java) { PhoneUpdateOperation(PhoneEntry("1", Label("home", null), false, meta("abc"))) }
    }

    @Test
    fun deletesRemoveTheRowAndFromJsonBuildsMetadataAndLabels() {
        // Row "0104" resolves to 104 despite the leading zero.
        apply(NoteDeleteOperation(NoteProperty("", meta("0104"))), PhoneDeleteOperation(PhoneEntry("", Label("home", null), false, meta("106"))))
        // Of the nine seeded rows seven remain, and neither 104 nor 106 is among them.
        assertEquals(listOf(7L, 0L), listOf(null, "_id IN (104, 106)").map { DatabaseUtils.queryNumEntries(provider.db, "data", it) })
        assertThrows(IllegalStateException::class.java) { AddressDeleteOperation(AddressProperty(Label("home", null), null)) }
        assertThrows(IllegalStateException::class.java) { WebsiteDeleteOperation(WebsiteProperty("", Label("home", null), meta("x"))) }
        // An integer dataId in the map becomes the metadata id as a string.
        assertEquals("15", PhoneMetadataFromJson(null)(mapOf("dataId" to 15)).id)
        assertEquals(Label("custom", "Boat"), PhoneLabelFromJson(null)(mapOf("type" to "custom", "label" to "Boat")))
    }
}
