/*
 * Keeps a bounded record of ids in string-set preferences, counted by one key and with the latest
 * id held in another. It also looks up raw contacts of one account for a batch of contact ids. The
 * two query functions match on account type, account name and contact id, and they add what they
 * find to a caller-owned collection. ContactLookupTask is a function over one batch, so a caller
 * can run it once per batch and gather all results into the same collection.
 */
package contacts

import android.content.ContentResolver
import android.provider.ContactsContract
import accounts.Account
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import contacts.handlers.getLongOrNull
import contacts.handlers.getStringOrNull
import java.util.HashSet

fun addPresetId(
    path: String,
    keyName: String,
    key: Preferences.Key<Set<String>>,
    transform: MutablePreferences
) {
    val countKey = IdPreferences.countKey
    val lastKey = IdPreferences.optimizedIdsKey
    if ((transform[lastKey] ?: "") == path) {
        // Same id as last time: only move it when it is stored under another key
        val currentKey = IdPreferences.findKeyFor(transform, path)
        if (currentKey != null && currentKey.name != keyName) {
            IdPreferences.removeId(transform, path)
            // The stored set is copied so the value read from preferences is never changed in
            // place. The copy replaces it under the new key.
            val ids = HashSet(transform[key] ?: HashSet<String>())
            ids.add(path)
            transform[key] = ids
        }
    } else {
        var count = transform[countKey] ?: 0L
        // Eviction only runs when this add would bring the count to exactly 30. For example, count
        // 29 evicts one id and drops count to 28, and the add below brings it back to 29.
        if (count + 1L == 30L) {
            val currentCount = transform[countKey] ?: 0L
            // At the limit: drop the smallest stored id from whichever set holds it
            var oldestSet: Set<String> = HashSet()
            var oldest: String? = null
            var oldestKeyName = ""
            // Every set-valued preference is scanned, not just key, so the evicted id may come
            // from any set. Smallest means by String ordering, so "10" sorts before "9".
            for (entry in transform.asMap().entries) {
                val value = entry.value
                if (value is Set<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val ids = value as Set<String>
                    for (candidate in ids) {
                        // Only a strictly smaller candidate replaces the current pick, so on a tie
                        // the first one found is kept.
                        if (oldest != null && oldest <= candidate) {
                            continue
                        }
                        oldestKeyName = (entry.key as Preferences.Key<*>).name
                        oldestSet = ids
                        oldest = candidate
                    }
                }
            }
            val remaining = HashSet(oldestSet)
            oldest?.let { remaining.remove(it) }
            // The reduced set is written back under the same key name it was found in.
            transform[stringSetPreferencesKey(oldestKeyName)] = remaining
            count = currentCount - 1L
            transform[countKey] = count
        }
        val ids = HashSet(transform[key] ?: HashSet<String>())
        // A duplicate id makes add return false, so the count only grows for ids not yet in this
        // set.
        val added = ids.add(path)
        transform[key] = ids
        if (added) transform[countKey] = count + 1L
        // The latest id is recorded even when it was already present.
        transform[lastKey] = path
    }
}

fun addIdsFromContactsQuery(
    account: Account,
    contentResolver: ContentResolver,
    contactIds: MutableSet<String>,
    batch: List<String>
) {
    // The batch gets one placeholder per id. The args are bound in this order: type, name, then
    // the batch ids.
    val constraints = mutableListOf(
        "account_type = ?",
        "account_name = ?",
        "contact_id IN (${batch.joinToString(",") { "?" }})"
    )
    val args = mutableListOf(account.type, account.name)
    args.addAll(batch)
    val cursor = contentResolver.query(
        ContactsContract.RawContacts.CONTENT_URI,
        arrayOf("contact_id"),
        constraints.joinToString(" AND "),
        args.toTypedArray(),
        null
    )
    val ids = cursor?.use { row ->
        val found = if (!row.moveToFirst()) {
            emptyList<String?>()
        } else {
            buildList<String?> {
                do {
                    add(row.getStringOrNull("contact_id"))
                } while (row.moveToNext())
            }
        }
        // Several raw contacts can share one contact id, so the ids are de-duplicated before being
        // added.
        found.filterNotNull().toSet().toList()
    }
    contactIds.addAll(ids ?: emptyList())
}

fun addIdsFromRawContactsQuery(
    account: Account,
    contentResolver: ContentResolver,
    rawContactIds: MutableList<Long>,
    batch: List<String>
) {
    val constraints = mutableListOf(
        "account_type = ?",
        "account_name = ?",
        "contact_id IN (${batch.joinToString(",") { "?" }})"
    )
    val args = mutableListOf(account.type, account.name)
    args.addAll(batch)
    val cursor = contentResolver.query(
        ContactsContract.RawContacts.CONTENT_URI,
        arrayOf("_id"),
        constraints.joinToString(" AND "),
        args.toTypedArray(),
        null
    )
    val ids = cursor?.use { row ->
        val found = if (!row.moveToFirst()) {
            emptyList<Long?>()
        } else {
            buildList<Long?> {
                do {
                    // Rows with a null _id are skipped. Raw contact ids need no de-duplication,
                    // since each row is its own raw contact.
                    add(row.getLongOrNull("_id"))
                } while (row.moveToNext())
            }
        }
        found.filterNotNull()
    }
    // A null cursor adds nothing, and the list keeps whatever the earlier batches added.
    rawContactIds.addAll(ids ?: emptyList())
}

/** Runs one lookup per batch of contact ids: mode 1 adds contact ids, mode 2 raw contact ids. */
class ContactLookupTask(
    private val account: Account,
    private val lookupMode: Int,
    private val contentResolver: ContentResolver,
    private val results: Any
) : (List<String>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(batch: List<String>) {
        // The results object must be the collection type for the mode. Mode 1 needs a
        // MutableSet<String>, and any other mode goes down the raw-contact path with a
        // MutableList<Long>.
        if (lookupMode == 1) addIdsFromContactsQuery(account, contentResolver, results as MutableSet<String>, batch)
        else addIdsFromRawContactsQuery(account, contentResolver, results as MutableList<Long>, batch)
    }
}
