/*
 * Removes a tracked id from the id preferences and deletes the raw contacts of the given contact
 * ids in one provider call.
 */
package contacts

import android.content.ContentResolver
import android.provider.ContactsContract
import androidx.datastore.preferences.core.MutablePreferences

fun processPresetId(
    path: String,
    transform: MutablePreferences
) {
    transform[IdPreferences.optimizedIdsKey] = path
    IdPreferences.removeId(transform, path)
}

fun removeBatchesForContact(
    contactIds: List<String>,
    contentResolver: ContentResolver
) {
    // Each id gets its own placeholder and binds to it in list order.
    contentResolver.delete(
        ContactsContract.RawContacts.CONTENT_URI,
        "contact_id IN (${contactIds.joinToString(",") { "?" }})",
        contactIds.toTypedArray()
    )
}
