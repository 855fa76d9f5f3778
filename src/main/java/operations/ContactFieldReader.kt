package operations

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import metadata.PropertyMetadata

/** The shared path of the property delete builders. */
object ContactFieldReader {
    /** The Data row id as a canonical Long string ("0042" gives "42"); throws when there is none. */
    fun requireDataId(ref: PropertyMetadata?, kind: String): String =
        ref?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot delete $kind without dataId in metadata")

    fun buildDeleteOperation(dataId: String): ContentProviderOperation =
        ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
            .withSelection("${ContactsContract.Data._ID} = ?", arrayOf(dataId))
            .build()
}
