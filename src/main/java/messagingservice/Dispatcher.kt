package messagingservice

import android.content.Intent
import android.os.PowerManager

/** Holds the wake lock kept while a wakeful intent is being delivered. */
object Dispatcher {
    const val EXTRA_WAKEFUL = "com.google.firebase.iid.WakeLockHolder.wakefulintent"
    var wakeLock: PowerManager.WakeLock? = null

    /** Releases the wake lock once the wakeful intent has been handled. */
    @JvmStatic
    fun complete(intent: Intent) = synchronized(this) {
        val lock = wakeLock
        if (lock != null && intent.getBooleanExtra(EXTRA_WAKEFUL, false)) {
            intent.putExtra(EXTRA_WAKEFUL, false)
            lock.release()
        }
    }
}
