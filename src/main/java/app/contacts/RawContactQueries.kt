/*
 * Builds raw-contact lookups: a placeholder selection for a list of contact ids, the accounts
 * behind one contact, and that contact's raw contact ids within one account.
 */
package app.contacts

import android.content.ContentResolver
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.RawContacts
import accounts.Account
import contacts.addIdsFromRawContactsQuery
import contacts.handlers.getStringOrNull

internal object RawContactQueries {

  /** Null ids select every contact. */
  fun selectionForIds(ids: List<String>?): Pair<String?, Array<String>?> =
    if (ids == null) null to null
    else "${Contacts._ID} IN (${ids.joinToString(",") { "?" }})" to ids.toTypedArray()

  /** The distinct accounts of the contact's raw contacts that have both a type and a name. */
  fun accountsForContact(resolver: ContentResolver, contactId: String): List<android.accounts.Account> {
    // The LinkedHashSet drops repeated accounts, since Account equality compares name and type,
    // and it keeps them in cursor order.
    val accounts = LinkedHashSet<android.accounts.Account>()
    // A null cursor leaves the list empty.
    resolver.query(
      RawContacts.CONTENT_URI,
      arrayOf(RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME),
      "${RawContacts.CONTACT_ID} = ?",
      arrayOf(contactId),
      null
    )?.use { cursor ->
      while (cursor.moveToNext()) {
        val type = cursor.getStringOrNull(RawContacts.ACCOUNT_TYPE)
        val name = cursor.getStringOrNull(RawContacts.ACCOUNT_NAME)
        // The platform Account takes the name first, the reverse of accounts.Account.
        if (!type.isNullOrEmpty() && !name.isNullOrEmpty()) accounts.add(android.accounts.Account(name, type))
      }
    }
    return accounts.toList()
  }

  /**
   * Collects into a fresh list through addIdsFromRawContactsQuery, passing a one-element id list.
   */
  fun rawContactIdsForContact(account: Account, resolver: ContentResolver, contactId: String): List<Long> =
    mutableListOf<Long>().also { addIdsFromRawContactsQuery(account, resolver, it, listOf(contactId)) }
}
