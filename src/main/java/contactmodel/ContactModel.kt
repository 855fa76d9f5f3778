/*
 * ContactDetails gathers a contact's identity, name, photo and one list per field kind. Extra data
 * and linked accounts sit in their own classes, and raw-contact sources are nested inside the
 * extras.
 */
package contactmodel

import android.accounts.Account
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

// The finished contact MutableContact.toContact() returns.

data class ContactDetails(
    val id: String,
    val displayName: String?,
    val photo: ContactPhoto?,
    val name: ContactName?,
    val phones: List<PhoneEntry>,
    val emails: List<EmailEntry>,
    val addresses: List<AddressEntry>,
    val organizations: List<OrganizationEntry>,
    val websites: List<WebsiteEntry>,
    val socialMedias: List<SocialMediaEntry>,
    val events: List<EventEntry>,
    val relations: List<RelationEntry>,
    val notes: List<NoteEntry>,
    val extraData: ContactExtras?,
    val accounts: ContactAccounts
)

/**
 * Each field is nullable, so an unread value stays distinct from false or zero.
 */
data class ContactExtras(
    val isFavorite: Boolean?,
    val customRingtone: String?,
    val sendToVoicemail: Boolean?,
    val lastUpdatedTimestamp: Long?,
    val rawContactSources: RawContactSources?,
    val debugData: Map<String, List<Map<String, Any?>>>?
)

/**
 * Holds android.accounts.Account, unlike RawContactInfo, which holds accounts.Account.
 * propertiesKey is a Set, so duplicate keys collapse.
 */
data class ContactAccounts(val accounts: List<Account>, val propertiesKey: Set<String>)

/**
 * lookupKey may be null while rawContactInfos is still filled.
 */
data class RawContactSources(val lookupKey: String?, val rawContactInfos: List<RawContactInfo>)
