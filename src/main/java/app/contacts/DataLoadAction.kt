/*
 * Loads one batch of contact ids into the shared contact map. It then appends to loadedIds those
 * batch ids that the map now holds, in batch order.
 */
package app.contacts

import android.content.ContentResolver
import accounts.Account
import contacts2.MutableContact

/** Loads the data rows (and raw contact sources) of one batch of ids, then records the ids found. */
internal class DataLoadAction(
  private val neededMimeTypes: Set<String>,
  private val shouldLoadPhoto: Boolean,
  private val resolver: ContentResolver,
  private val account: Account?,
  private val properties: Set<String>,
  private val columns: List<String>,
  private val contactMap: MutableMap<String, MutableContact>,
  private val loadedIds: MutableList<String>
) : (List<String>) -> Unit {
  override fun invoke(batch: List<String>) {
    // Data rows load here only when some mime type is needed and no photo is requested.
    if (neededMimeTypes.isNotEmpty() && !shouldLoadPhoto) {
      ContactLoader.loadDataInParallel(resolver, null, batch, null, account, properties, columns, neededMimeTypes, contactMap)
    }
    if ("identifiers" in properties) ContactLoader.loadRawContactSources(resolver, batch, contactMap)
    batch.filterTo(loadedIds) { it in contactMap }
  }
}
