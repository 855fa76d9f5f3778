/*
 * Turns a set of requested property names into query projections: columns of the Contacts table,
 * the Data mime types to select, and the Data columns to read. Names missing from both maps are
 * dropped without error, and identifiers adds only a Contacts column.
 */
package app.contacts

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

/** Maps requested property names to Contacts columns, Data mime types and Data columns. */
internal object ProjectionBuilder {

  /**
   * These properties come straight from the Contacts row, one column each.
   */
  private val contactProperties = mapOf(
    "isFavorite" to Contacts.STARRED,
    "customRingtone" to Contacts.CUSTOM_RINGTONE,
    "sendToVoicemail" to Contacts.SEND_TO_VOICEMAIL,
    "lastUpdatedTimestamp" to Contacts.CONTACT_LAST_UPDATED_TIMESTAMP,
    "identifiers" to Contacts.LOOKUP_KEY
  )

  /**
   * These properties are stored as Data rows. name takes two mime types, so both structured names
   * and nicknames are selected.
   */
  private val dataProperties = mapOf(
    "name" to listOf(StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE),
    "phones" to listOf(Phone.CONTENT_ITEM_TYPE),
    "emails" to listOf(Email.CONTENT_ITEM_TYPE),
    "addresses" to listOf(StructuredPostal.CONTENT_ITEM_TYPE),
    "organizations" to listOf(Organization.CONTENT_ITEM_TYPE),
    "websites" to listOf(Website.CONTENT_ITEM_TYPE),
    "socialMedias" to listOf(Im.CONTENT_ITEM_TYPE),
    "events" to listOf(Event.CONTENT_ITEM_TYPE),
    "relations" to listOf(Relation.CONTENT_ITEM_TYPE),
    "notes" to listOf(Note.CONTENT_ITEM_TYPE),
    "photoThumbnail" to listOf(Photo.CONTENT_ITEM_TYPE)
  )

  /**
   * _ID and DISPLAY_NAME always come first, then the mapped columns in the set's order, then the
   * thumbnail URI when loadPhoto is set. For example, {isFavorite, phones} with loadPhoto false
   * gives _ID, DISPLAY_NAME, STARRED.
   */
  fun contactColumns(properties: Set<String>, loadPhoto: Boolean): Array<String> =
    (listOf(Contacts._ID, Contacts.DISPLAY_NAME) + properties.mapNotNull { contactProperties[it] } +
      listOfNotNull(Contacts.PHOTO_THUMBNAIL_URI.takeIf { loadPhoto })).toTypedArray()

  /**
   * The result is flattened and deduplicated: {name, phones} yields three mime types, and an empty
   * set yields an empty set.
   */
  fun mimeTypes(properties: Set<String>): Set<String> = properties.flatMap { dataProperties[it].orEmpty() }.toSet()

  /** The row keys, DATA1..DATA10 and, for the photo, DATA15 (the blob). */
  fun dataColumns(properties: Set<String>): List<String> =
    listOf(Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.IS_PRIMARY) +
      (1..10).map { "data$it" } + listOfNotNull(Photo.PHOTO.takeIf { "photoThumbnail" in properties })
}
