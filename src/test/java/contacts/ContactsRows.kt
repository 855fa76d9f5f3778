package contacts

import android.content.ContentValues
import android.provider.ContactsContract
import com.android.providers.contacts.ContactsProvider
import org.robolectric.Robolectric

fun registerContactsProvider(): ContactsProvider =
    Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)

/** Seeds one row through the provider's database. */
fun ContactsProvider.row(table: String, vararg values: Pair<String, Any?>) {
    // ByteArray values are stored as blobs; every other value is stored as its string form, and
    // null stays null.
    db.insert(table, null, ContentValues().apply { values.forEach { (k, v) -> if (v is ByteArray) put(k, v) else put(k, v?.toString()) } })
}
