/*
 * Describes a contact group; account and member count may be null.
 */
package groups

import accounts.Account

data class ContactGroup(val id: String, val title: String, val account: Account?, val memberCount: Int?)
