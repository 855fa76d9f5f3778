/*
 * Callback that receives sample data together with its presentation time in microseconds.
 */
package mediacontainer

import androidx.media3.common.util.ParsableByteArray

interface TimedDataListener {
    fun dispatchTime(presentationTimeUs: Long, data: ParsableByteArray)
}
