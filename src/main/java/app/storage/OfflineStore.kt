package app.storage

import android.database.sqlite.SQLiteOpenHelper

/** An opened offline database. */
typealias OfflineStore = SQLiteOpenHelper
