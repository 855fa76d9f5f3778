package contactfields

import accounts.Account

// Read model of one contact's fields, filled from Contacts and Data rows.

data class ContactName(
    val displayName: String? = null,
    val givenName: String? = null,
    val familyName: String? = null,
    val prefix: String? = null,
    val middleName: String? = null,
    val suffix: String? = null,
    val phoneticGivenName: String? = null,
    val phoneticMiddleName: String? = null,
    val phoneticFamilyName: String? = null,
    val nickname: String? = null
)

data class ContactPhoto(val data: ByteArray) {
    /** Keeps these bytes unless they are empty, then takes the other photo's. */
    fun merge(other: ContactPhoto): ContactPhoto = if (data.isNotEmpty()) this else other
}

/** A type label name ("mobile", "custom", ...) and the custom label text. */
data class FieldLabel(val type: String, val value: String?)

data class PhoneEntry(val number: String?, val label: FieldLabel, val isPrimary: Boolean?)
data class EmailEntry(val email: String, val label: FieldLabel, val isPrimary: Boolean?)
data class AddressEntry(val formattedAddress: String?)
data class OrganizationEntry(val company: String?)
data class WebsiteEntry(val url: String?)
data class SocialMediaEntry(val username: String?)
data class EventEntry(val date: String?)
data class RelationEntry(val name: String?)
data class NoteEntry(val note: String?)

data class RawContactInfo(val rawContactId: String?, val sourceId: String?, val account: Account?)
