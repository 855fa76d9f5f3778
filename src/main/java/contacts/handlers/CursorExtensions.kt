/*
 * Provides null-tolerant Cursor getters that resolve each column name to an index once per cursor
 * and fall back to empty or null when the column is absent or the read throws.
 */
package contacts.handlers

import android.database.Cursor
import java.util.WeakHashMap

// Column indexes looked up once per cursor and column name.
private val columnIndexCache = WeakHashMap<Cursor, MutableMap<String, Int>>()

/**
 * The outer map is weakly keyed, so a cursor's index table can be dropped once the cursor is
 * unreachable; the -1 that getColumnIndex returns for an unknown column is cached too.
 */
private fun Cursor.cachedColumnIndex(column: String): Int {
    val cursorCache = synchronized(columnIndexCache) {
        columnIndexCache.getOrPut(this) { mutableMapOf() }
    }
    return cursorCache.getOrPut(column) { this.getColumnIndex(column) }
}

fun Cursor.getStringOrEmpty(column: String): String {
    val index = cachedColumnIndex(column)
    return if (index >= 0) try { getString(index) ?: "" } catch (e: Throwable) { "" } else ""
}

fun Cursor.getStringOrNull(column: String): String? {
    val index = cachedColumnIndex(column)
    return if (index >= 0) try { getString(index) } catch (e: Throwable) { null } else null
}

fun Cursor.getIntOrNull(column: String): Int? {
    val index = cachedColumnIndex(column)
    return if (index >= 0) try { getInt(index) } catch (e: Throwable) { null } else null
}

fun Cursor.getLongOrNull(column: String): Long? {
    val index = cachedColumnIndex(column)
    return if (index >= 0) try { getLong(index) } catch (e: Throwable) { null } else null
}
