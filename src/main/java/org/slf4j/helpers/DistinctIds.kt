package org.slf4j.helpers

import android.content.ContentResolver
import android.net.Uri
import contacts.handlers.getStringOrNull

/** The distinct non-null values of idColumn over the rows the query returns. */
fun ContentResolver.queryDistinctIds(
    uri: Uri,
    idColumn: String,
    projection: Array<String>,
    selection: String?,
    selectionArgs: Array<String>?
): List<String> {
    val ids = LinkedHashSet<String>()
    query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
        while (cursor.moveToNext()) cursor.getStringOrNull(idColumn)?.let { ids.add(it) }
    }
    return ids.toList()
}
