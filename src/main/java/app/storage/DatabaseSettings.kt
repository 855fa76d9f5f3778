package app.storage

/** The offline database's file name. */
data class DatabaseSettings(val name: String)
