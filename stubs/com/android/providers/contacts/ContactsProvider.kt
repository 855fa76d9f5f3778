// Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric lacks.
package com.android.providers.contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

/** Tables contacts, raw_contacts, data and groups in an in-memory database; a contact's display photo is its display_photo bytes. */
class ContactsProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null)

    override fun onCreate(): Boolean {
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name, starred, custom_ringtone, send_to_voicemail, contact_last_updated_timestamp, lookup, photo_thumb_uri, display_photo BLOB)")
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, contact_id, sourceid, account_type, account_name)")
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id, raw_contact_id, mimetype, is_primary DEFAULT 0, " + (1..15).joinToString { "data$it" } + ")")
        db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY, title, account_type, account_name, deleted DEFAULT 0)")
        return true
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
        return db.query(table, projection, where, allArgs.toTypedArray(), null, null, sort)
    }

    /** contacts/<id>/display_photo: the contact's stored bytes, or FileNotFoundException when it has none. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val bytes = db.rawQuery("SELECT display_photo FROM contacts WHERE _id = ?", arrayOf(uri.pathSegments[1])).use { c ->
            if (c.moveToFirst()) c.getBlob(0) else null
        } ?: throw FileNotFoundException("No display photo: $uri")
        val file = File.createTempFile("photo", null).apply { deleteOnExit(); writeBytes(bytes) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        db.update(uri.pathSegments[0], values, selection, args)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete(uri.pathSegments[0], selection, args)
    /**
     * Inserts store nothing and return null in this stub, whereas Android's provider adds the row
     * and returns its URI.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun getType(uri: Uri): String? = null
}
