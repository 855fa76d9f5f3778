/*
 * Checks JavaDataStorage's blocking calls on one store named "ids". A value already in the
 * SharedPreferences file of the same name shows up as a migrated key. Reads fall back to the
 * default passed in, put and edit write keys, and putting null removes the key.
 */
package com.google.firebase.datastorage

import android.content.Context
import androidx.datastore.preferences.core.longPreferencesKey
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JavaDataStorageTest {
    @Test
    fun blockingAccessOverOneMigratedStore() {
        val context: Context = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the value exists before the storage is created and
        // migrates.
        context.getSharedPreferences("ids", Context.MODE_PRIVATE).edit().putLong("old", 7L).commit()
        val storage = JavaDataStorage(context, "ids")
        val a = longPreferencesKey("a")
        assertEquals(7L, storage.getSync(longPreferencesKey("old"), null))
        assertEquals(5L, storage.getSync(a, 5L))
        storage.putSync(a, 1L)
        storage.editSync { it[longPreferencesKey("b")] = 2L }
        assertEquals(mapOf("old" to 7L, "a" to 1L, "b" to 2L), storage.getAllSync().mapKeys { it.key.name })
        storage.putSync(a, null)
        assertEquals(null, storage.getSync(a, null))
    }
}
