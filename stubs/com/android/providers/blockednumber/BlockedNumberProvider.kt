// Stand-in for Android's blocked-number provider (authority com.android.blockednumber), which Robolectric lacks.
package com.android.providers.blockednumber

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.BlockedNumberContract.BlockedNumbers

/** Rows of original and E.164 numbers, held in memory. */
open class BlockedNumberProvider : ContentProvider() {
    private val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        rows += ContentValues(values)
        return Uri.withAppendedPath(uri, rows.size.toString())
    }

    /**
     * Selection, arguments and sort order are ignored, so every row is returned, unlike Android's
     * provider, which filters and sorts.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row.getAsString(it) }) } }

    /** BlockedNumberContract.isBlocked and unblock come here with the number as arg. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val matches = { row: ContentValues ->
            row.getAsString(BlockedNumbers.COLUMN_ORIGINAL_NUMBER) == arg || row.getAsString(BlockedNumbers.COLUMN_E164_NUMBER) == arg
        }
        return when (method) {
            "is_blocked" -> Bundle().apply { putBoolean("blocked", rows.any(matches)) }
            "unblock" -> Bundle().apply { val before = rows.size; rows.removeAll(matches); putInt("num_deleted", before - rows.size) }
            else -> null
        }
    }

    /**
     * Update and delete change nothing and return 0 here, unlike Android's provider.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}
