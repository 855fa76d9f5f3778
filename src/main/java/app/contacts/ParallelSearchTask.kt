/*
 * Wraps one ContactLoader.queryDataRows call as a Callable so a pool can run it. Every constructor
 * value passes through unchanged, and the call returns the contact map the query builds.
 */
package app.contacts

import android.content.ContentResolver
import accounts.Account
import contacts2.MutableContact
import java.util.concurrent.Callable

/** One mime-type group of ContactLoader.queryDataRows, run on the loader's pool. */
internal class ParallelSearchTask(
  private val resolver: ContentResolver,
  private val contactId: String?,
  private val accountContactIds: List<String>?,
  private val rawContactIds: List<Long>?,
  private val account: Account?,
  private val properties: Set<String>,
  private val dataFields: List<String>,
  private val mimeTypeSubset: Set<String>
) : Callable<MutableMap<String, MutableContact>> {
  /**
   * Each task queries only its own mimeTypeSubset.
   */
  override fun call(): MutableMap<String, MutableContact> = ContactLoader.queryDataRows(
    resolver, contactId, accountContactIds, rawContactIds, account, properties, dataFields, mimeTypeSubset
  )
}
