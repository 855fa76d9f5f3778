/*
 * Fetches the system AudioManager; the cast throws if the service is null.
 */
package audio

import android.content.Context
import android.media.AudioManager

object AudioHelper {
    fun getAudioManager(context: Context) = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
