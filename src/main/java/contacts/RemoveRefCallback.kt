/*
 * Handles a removal result and logs only failures for kind 1.
 */
package contacts

import android.util.Log

/** Kind 1: logs a failed removeStrongReference for [identifier]. */
class RemoveRefCallback(private val identifier: Long, private val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        // Any kind other than 1 ignores the result.
        when (kind) {
            1 -> if (result.isFailure) {
                Log.e("PigeonInstanceManager", "Failed to remove Dart strong reference with identifier: $identifier")
            }
        }
    }
}
