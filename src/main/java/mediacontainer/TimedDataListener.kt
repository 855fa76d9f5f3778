package mediacontainer

import mediautil.TimeValue

interface TimedDataListener {
    fun dispatchTime(presentationTimeUs: Long, data: TimeValue)
}
