package common

/** Event handler key: starts a messaging sync when auto-sync is enabled. */
class SyncRequest(val sync: AutoSync) {
    class AutoSync(val messaging: Messaging, private val enabled: Boolean) {
        fun shouldSync() = enabled
    }

    /** Starts a sync. */
    fun interface Messaging {
        fun startSync()
    }
}
