package app.contacts

import android.security.NetworkSecurityPolicy

object ContactFieldReader {
    /** Whether the platform allows cleartext traffic to the host. */
    fun isSupported(host: String): Boolean = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host)
}
