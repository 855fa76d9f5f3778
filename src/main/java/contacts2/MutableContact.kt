/*
 * Holds one contact's fields in mutable lists and nullable values, and turns them into an
 * immutable ContactDetails on request. toContact reads the requested property names to decide
 * whether to do two extra ContentResolver reads: one replaces the photo bytes with the
 * full-resolution display photo, the other dumps every raw data row. It then drops duplicate
 * phones and emails and puts primary entries first. It passes the remaining lists through
 * ContactLists.dedupeBy, each with its own key. It bundles the optional extras only when at least
 * one is set.
 */
package contacts2

import android.accounts.Account
import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.ContactsContract
import contactfields.AddressEntry
import contactfields.ContactName
import contactfields.ContactPhoto
import contactfields.EmailEntry
import contactfields.EventEntry
import contactfields.NoteEntry
import contactfields.OrganizationEntry
import contactfields.PhoneEntry
import contactfields.RawContactInfo
import contactfields.RelationEntry
import contactfields.SocialMediaEntry
import contactfields.WebsiteEntry
import contactmodel.ContactAccounts
import contactmodel.ContactDetails
import contactmodel.ContactExtras
import contactmodel.RawContactSources
import contactutils.ContactLists
import contacts.handlers.getStringOrEmpty
import java.io.FileNotFoundException

// MutableContact: mutable contact data, turned into ContactDetails by toContact().
data class MutableContact(
    val contactId: String,
    var displayName: String? = null,
    var photo: ContactPhoto? = null,
    var name: ContactName? = null,
    val phones: ArrayList<PhoneEntry> = ArrayList(),
    val emails: ArrayList<EmailEntry> = ArrayList(),
    val addresses: ArrayList<AddressEntry> = ArrayList(),
    val organizations: ArrayList<OrganizationEntry> = ArrayList(),
    val websites: ArrayList<WebsiteEntry> = ArrayList(),
    val socialMedias: ArrayList<SocialMediaEntry> = ArrayList(),
    val events: ArrayList<EventEntry> = ArrayList(),
    val relations: ArrayList<RelationEntry> = ArrayList(),
    val notes: ArrayList<NoteEntry> = ArrayList(),
    var isFavorite: Boolean? = null,
    var customRingtone: String? = null,
    var sendToVoicemail: Boolean? = null,
    var lastUpdatedTimestamp: Long? = null,
    var lookupKey: String? = null,
    val rawContactInfos: ArrayList<RawContactInfo> = ArrayList(),
    var accounts: List<Account> = emptyList()
) {

    /**
     * The returned lists are new lists built from this object's lists, which are not changed.
     * contactId must parse as a Long, but only when "photoFullRes" is requested, because only that
     * branch calls toLong().
     */
    fun toContact(properties: Set<String>, contentResolver: ContentResolver): ContactDetails {
        val fields = properties

        // -- Apply photo loading (photoFullRes) --
        var photo = this.photo
        if ("photoFullRes" in fields) {
            // Appends the numeric contact id to the contacts URI, then adds the display-photo path
            // segment. This addresses the full-size image rather than the thumbnail.
            val contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                contactId.toLong()
            )
            val photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO)

            // A null descriptor and a FileNotFoundException both yield null, which means the
            // contact has no full-resolution photo. use closes both the descriptor and the stream.
            val fullBytes: ByteArray? = try {
                contentResolver.openAssetFileDescriptor(photoUri, "r")?.use { afd ->
                    afd.createInputStream().use { it.readBytes() }
                }
            } catch (_: FileNotFoundException) {
                null
            }

            // Without a full-resolution photo the existing one is kept
            photo = when {
                // copy keeps every other field of the existing photo and swaps only the bytes. A
                // new ContactPhoto is created only when there was none before.
                fullBytes != null && photo != null -> photo.copy(data = fullBytes)
                fullBytes != null -> ContactPhoto(data = fullBytes)
                else -> photo
            }
        }

        val nameValue = name

        // -- Sort and dedup phones by (NUMBER, TYPE, LABEL) --
        // Entries without a number are always kept
        val seenPhones = HashSet<Triple<*, *, *>>()
        // Filtering happens before sorting, so the first occurrence in the original order
        // survives. sortedWith is stable, so ties keep that order. A false key sorts before true,
        // so primary phones come first and a null isPrimary counts as not primary.
        val sortedPhones = phones
            .filter { phone ->
                val number = phone.number
                // The same number with a different type or label is kept. For example, "555" as
                // MOBILE and "555" as WORK both survive, but a second MOBILE "555" with the same
                // label is dropped.
                number == null || seenPhones.add(Triple(number, phone.label.type, phone.label.value))
            }
            .sortedWith(
                compareBy<PhoneEntry> { it.isPrimary != true }
                    .thenBy { it.label.type }
            )

        // -- Sort and dedup emails by (ADDRESS, TYPE, LABEL) --
        // Entries with a blank address are always kept
        val seenEmails = HashSet<Triple<*, *, *>>()
        val sortedEmails = emails
            .filter { entry ->
                val addr = entry.email.trim().lowercase()
                addr.isEmpty() || seenEmails.add(Triple(addr, entry.label.type, entry.label.value))
            }
            .sortedWith(
                compareBy<EmailEntry> { it.isPrimary != true }
                    .thenBy { it.label.type }
            )

        // -- Build extraData (debugData, lookupKey, rawContactInfos) --
        val debugDataValue: Map<String, List<Map<String, Any?>>>? = if ("debugData" in fields) {
            // 1. We read EVERY column dynamically from the database.
            // 2. We use the actual column name as the key (e.g. "data2", "data15")
            // 3. Blobs are Base64 encoded.
            val debug = mutableMapOf<String, MutableList<MutableMap<String, Any?>>>()
            // A null projection returns all columns. The CONTACT_ID filter returns rows from every
            // raw contact merged into this contact.
            val debugCursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                "${ContactsContract.Data.CONTACT_ID} = ?",
                arrayOf(contactId),
                null
            )
            debugCursor?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val row = mutableMapOf<String, Any?>()

                        // Read every column in the cursor
                        for (i in 0 until cursor.columnCount) {
                            val colName = cursor.getColumnName(i)
                            // Each value keeps its stored SQLite type. Integers come back as Long,
                            // floats as Double, and blobs as Base64 strings without line breaks.
                            val value: Any? = when (cursor.getType(i)) {
                                android.database.Cursor.FIELD_TYPE_NULL -> null
                                android.database.Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
                                android.database.Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
                                android.database.Cursor.FIELD_TYPE_STRING -> cursor.getString(i)
                                android.database.Cursor.FIELD_TYPE_BLOB -> {
                                    // Encode the BLOB to a String
                                    android.util.Base64.encodeToString(cursor.getBlob(i), android.util.Base64.NO_WRAP)
                                }
                                else -> cursor.getString(i)
                            }

                            // Save the value using the actual DB column name (e.g. "data1", "raw_contact_id")
                            row[colName] = value
                        }

                        // Group the rows by mimetype
                        val mimeType = cursor.getStringOrEmpty(ContactsContract.Data.MIMETYPE)
                            .takeIf { it.isNotEmpty() }
                        // Rows with a missing or empty mimetype are read but left out of the dump.
                        if (mimeType != null) {
                            debug.getOrPut(mimeType) { mutableListOf() }.add(row)
                        }

                    } while (cursor.moveToNext())
                }
            }
            // An empty dump becomes null, so that on its own it does not make extraData non-null.
            if (debug.isNotEmpty()) debug else null
        } else null

        val sourceLookupKey = lookupKey
        // toList copies the list, so later changes to rawContactInfos do not reach the returned
        // details.
        val sourceRawContactInfos = rawContactInfos.toList()
        val rawContactSources: RawContactSources? =
            if (sourceLookupKey == null && sourceRawContactInfos.isEmpty()) null
            else RawContactSources(sourceLookupKey, sourceRawContactInfos)

        // A field set to false, such as isFavorite = false, still counts as present. extraData is
        // null only when all six inputs are null.
        val extraData: ContactExtras? = if (
            isFavorite != null || customRingtone != null || sendToVoicemail != null ||
            lastUpdatedTimestamp != null || rawContactSources != null || debugDataValue != null
        ) ContactExtras(
            isFavorite,
            customRingtone,
            sendToVoicemail,
            lastUpdatedTimestamp,
            rawContactSources,
            debugDataValue
        ) else null

        // The full requested property set travels with the accounts.
        val accountValue = ContactAccounts(
            accounts = accounts,
            propertiesKey = fields
        )

        // Each of the remaining lists is deduplicated by the single field given in its selector.
        return ContactDetails(
            id = contactId,
            displayName = displayName,
            photo = photo,
            name = nameValue,
            phones = sortedPhones,
            emails = sortedEmails,
            addresses = ContactLists.dedupeBy(addresses) { it.formattedAddress },
            organizations = ContactLists.dedupeBy(organizations) { it.company },
            websites = ContactLists.dedupeBy(websites) { it.url },
            socialMedias = ContactLists.dedupeBy(socialMedias) { it.username },
            events = ContactLists.dedupeBy(events) { it.date },
            relations = ContactLists.dedupeBy(relations) { it.name },
            notes = ContactLists.dedupeBy(notes) { it.note },
            extraData = extraData,
            accounts = accountValue
        )
    }
}
