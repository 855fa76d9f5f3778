package contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import org.robolectric.Robolectric
import java.io.File

/** Contacts provider over in-memory tables contacts, raw_contacts and data (test seed). */
class FakeContactsProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null)

    override fun onCreate(): Boolean {
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name, starred, custom_ringtone, send_to_voicemail, contact_last_updated_timestamp, lookup, photo_thumb_uri)")
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, contact_id, sourceid, account_type, account_name)")
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id, raw_contact_id, mimetype, is_primary DEFAULT 0, " + (1..15).joinToString { "data$it" } + ")")
        return true
    }

    fun row(table: String, vararg values: Pair<String, Any?>) {
        db.insert(table, null, ContentValues().apply { values.forEach { (k, v) -> if (v is ByteArray) put(k, v) else put(k, v?.toString()) } })
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): android.database.Cursor {
        val seg = uri.pathSegments
        val (table, extra) = when {
            seg[0] == "data" && seg.size > 1 -> "data" to ("mimetype = ?" to if (seg[1] == "phones") "vnd.android.cursor.item/phone_v2" else "vnd.android.cursor.item/email_v2")
            seg.size > 2 && seg[1] == "filter" -> "contacts" to ("display_name LIKE ?" to "%${seg[2]}%")
            seg.size > 2 && seg[1] == "lookup" -> "contacts" to ("lookup = ?" to seg[2])
            else -> seg[0] to null
        }
        val where = listOfNotNull(extra?.first, selection?.let { "($it)" }).joinToString(" AND ").ifEmpty { null }
        val allArgs = listOfNotNull(extra?.second) + args.orEmpty()
        return db.query(table, projection, where, allArgs.toTypedArray(), null, null, sort?.replace("UNICODE", "NOCASE"))
    }

    /** contacts/<id>/display_photo: the bytes "full<id>". */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File.createTempFile("photo", null).apply { writeText("full" + uri.pathSegments[1]) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        db.update(uri.pathSegments[0], values, selection, args)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete(uri.pathSegments[0], selection, args)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun getType(uri: Uri): String? = null

    companion object {
        fun register(): FakeContactsProvider =
            Robolectric.buildContentProvider(FakeContactsProvider::class.java).create(ContactsContract.AUTHORITY).get()
    }
}
