/*
 * Single-method callback, invoked with no arguments on release.
 */
package app.playback

fun interface ReleaseListener {
    fun onReleased()
}
