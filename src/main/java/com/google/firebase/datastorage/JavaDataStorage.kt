/*
 * Wraps a preferences DataStore named after the given file in blocking calls. Each method wraps in
 * runBlocking either one edit or a read of the first emitted snapshot, so the calling thread waits
 * until that operation ends. A corrupt store file is replaced with empty preferences.
 */
package com.google.firebase.datastorage

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Blocking access to a preferences DataStore that is migrated from the
 * SharedPreferences file of the same name.
 */
class JavaDataStorage constructor(context: Context, val name: String) {
    
    private val threadLocal = ThreadLocal<Any>()

    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = name,
        corruptionHandler = ReplaceFileCorruptionHandler { ex ->
            Log.w(JavaDataStorage::class.simpleName,
                "CorruptionException in $name DataStore running in process ${android.os.Process.myPid()}", ex)
            // Returning empty preferences means a corrupt file is overwritten and all stored keys
            // are lost, instead of the read failing.
            emptyPreferences()
        },
        produceMigrations = {
            listOf(
                SharedPreferencesMigration(
                    context = it,
                    sharedPreferencesName = name
                )
            )
        }
    )
    
    /**
     * Reading the delegate here creates the store once per instance with this context.
     */
    private val dataStore: DataStore<Preferences> = context.dataStore

    fun editSync(transform: (MutablePreferences) -> Unit) {
        runBlocking {
            dataStore.edit { transform(it) }
        }
    }
    
    /**
     * A null value deletes the key, so getSync then falls back to its default.
     */
    fun putSync(key: Preferences.Key<Long>, value: Long?) {
        runBlocking {
            dataStore.edit { preferences ->
                if (value == null) {
                    preferences.remove(key)
                } else {
                    preferences[key] = value
                }
            }
        }
    }
    
    /**
     * The map is a snapshot of every key at the first emission; later edits are not reflected in
     * it.
     */
    fun getAllSync(): Map<Preferences.Key<*>, Any> = runBlocking {
        dataStore.data.first().asMap()
    }

    /**
     * Returns the stored Long, or defaultValue when the key is absent; for example, after
     * putSync(key, null), getSync(key, 5L) yields 5.
     */
    fun getSync(key: Preferences.Key<Long>, defaultValue: Long?): Any? {
        return runBlocking { 
            dataStore.data.first()[key] ?: defaultValue
        }
    }
}
