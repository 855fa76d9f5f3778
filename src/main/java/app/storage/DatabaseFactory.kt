package app.storage

/** Opens the offline database that the settings describe. */
interface DatabaseFactory {
    fun openDatabase(settings: DatabaseSettings): OfflineStore
}
