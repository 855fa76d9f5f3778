package app.storage

import android.database.sqlite.SQLiteOpenHelper

/** Opens the offline database that the settings describe. */
interface DatabaseFactory {
    fun openDatabase(settings: DatabaseSettings): SQLiteOpenHelper
}
