// Stand-in for the card reader SDK's offline-mode database: a plain SQLite open helper for the
// database that the settings name. The SDK's own tables are not rebuilt.
package com.stripe.offlinemode.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.storage.DatabaseSettings
object OfflineDatabase {
    fun createOpenHelper(context: Context, settings: DatabaseSettings): SQLiteOpenHelper =
        object : SQLiteOpenHelper(context, settings.name, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
}
