/*
 * Copies cursor rows into a MutableContact. readContact sets the summary fields from one Contacts
 * row. readData is called once for each Data row and switches on MIMETYPE: a name or nickname row
 * replaces contact.name, a photo row sets the photo, and every other listed type adds one entry to
 * a list. Name, nickname and photo rows overwrite earlier values, while list entries build up
 * across calls, so duplicate rows produce duplicate entries. A row with an unlisted MIME type, or
 * with no MIMETYPE column, changes nothing.
 */
package readers

import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Im
import android.provider.ContactsContract.CommonDataKinds.Nickname
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.Relation
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.CommonDataKinds.Website
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import contactfields.AddressEntry
import contactfields.ContactName
import contactfields.ContactPhoto
import contactfields.EmailEntry
import contactfields.EventEntry
import contactfields.FieldLabel
import contactfields.NoteEntry
import contactfields.OrganizationEntry
import contactfields.PhoneEntry
import contactfields.RelationEntry
import contactfields.SocialMediaEntry
import contactfields.WebsiteEntry
import contacts.handlers.getIntOrNull
import contacts.handlers.getLongOrNull
import contacts.handlers.getStringOrNull
import contacts2.MutableContact
import labels.EmailLabels
import labels.PhoneLabels

/**
 * Reads Contacts and Data rows into a MutableContact. The projection already holds only the
 * requested columns; a column that is not there reads as null.
 */
object ContactFieldReader {

    /**
     * Every field is overwritten on each call. A missing or null column sets the field to null
     * instead of keeping the earlier value.
     */
    fun readContact(cursor: Cursor, properties: Set<String>, contact: MutableContact) {
        contact.displayName = cursor.getStringOrNull(Contacts.DISPLAY_NAME)
        // STARRED 1 gives true, 0 or any other number gives false, and a missing column gives
        // null. SEND_TO_VOICEMAIL below is read the same way.
        contact.isFavorite = cursor.getIntOrNull(Contacts.STARRED)?.let { it == 1 }
        contact.customRingtone = cursor.getStringOrNull(Contacts.CUSTOM_RINGTONE)
        contact.sendToVoicemail = cursor.getIntOrNull(Contacts.SEND_TO_VOICEMAIL)?.let { it == 1 }
        contact.lastUpdatedTimestamp = cursor.getLongOrNull(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)
        contact.lookupKey = cursor.getStringOrNull(Contacts.LOOKUP_KEY)
    }

    fun readData(cursor: Cursor, properties: Set<String>, contact: MutableContact) {
        // d(n) reads the generic column "data" + n by name, so d(1) is data1. What each index
        // means depends on the row's MIME type.
        fun d(n: Int) = cursor.getStringOrNull("data$n")
        // Any non-zero value counts as primary, and a missing column gives null. Only phone and
        // email entries use this flag.
        val isPrimary = cursor.getIntOrNull(Data.IS_PRIMARY)?.let { it != 0 }
        when (cursor.getStringOrNull(Data.MIMETYPE)) {
            // The nickname comes from its own row. The nickname already stored is carried over,
            // otherwise a name row read after the nickname row would wipe it out.
            StructuredName.CONTENT_ITEM_TYPE -> contact.name =
                ContactName(d(1), d(2), d(3), d(4), d(5), d(6), d(7), d(8), d(9), contact.name?.nickname)
            // Starts from an empty ContactName when no name row has been read yet, so name and
            // nickname rows work in either order.
            Nickname.CONTENT_ITEM_TYPE -> contact.name = (contact.name ?: ContactName()).copy(nickname = d(1))
            // Phone.TYPE goes through PhoneLabels.labelName and data3 is the custom label. A null
            // number stays null here, whereas an email address passes through orEmpty.
            Phone.CONTENT_ITEM_TYPE -> contact.phones.add(
                PhoneEntry(d(1), FieldLabel(PhoneLabels.labelName(cursor.getIntOrNull(Phone.TYPE)), d(3)), isPrimary)
            )
            // A null address becomes an empty string, for example a row with no data1 gives "".
            Email.CONTENT_ITEM_TYPE -> contact.emails.add(
                EmailEntry(d(1).orEmpty(), FieldLabel(EmailLabels.labelName(cursor.getIntOrNull(Email.TYPE)), d(3)), isPrimary)
            )
            // For addresses, organizations, websites, social media, events, relations and notes,
            // only data1 is read. The other columns of those rows are ignored.
            StructuredPostal.CONTENT_ITEM_TYPE -> contact.addresses.add(AddressEntry(d(1)))
            Organization.CONTENT_ITEM_TYPE -> contact.organizations.add(OrganizationEntry(d(1)))
            Website.CONTENT_ITEM_TYPE -> contact.websites.add(WebsiteEntry(d(1)))
            Im.CONTENT_ITEM_TYPE -> contact.socialMedias.add(SocialMediaEntry(d(1)))
            Event.CONTENT_ITEM_TYPE -> contact.events.add(EventEntry(d(1)))
            Relation.CONTENT_ITEM_TYPE -> contact.relations.add(RelationEntry(d(1)))
            Note.CONTENT_ITEM_TYPE -> contact.notes.add(NoteEntry(d(1)))
            // PHOTO is read as a blob by index. If the column is absent (index -1) or null, the
            // photo set earlier stays as it was.
            Photo.CONTENT_ITEM_TYPE -> {
                val index = cursor.getColumnIndex(Photo.PHOTO)
                if (index >= 0 && !cursor.isNull(index)) contact.photo = ContactPhoto(cursor.getBlob(index))
            }
        }
    }
}
