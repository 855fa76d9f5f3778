// Stand-in for the BBPOS card reader's OTA controller (no reader here): hands an OTA result to
// its listener.
package com.stripe.bbpos.bbdevice.ota

import java.util.Hashtable

class BBDeviceOTAController(private val listener: (OTAResult, Hashtable<*, *>) -> Unit) {
    enum class OTAResult { SUCCESS, FAILED }

    companion object {
        @JvmStatic
        fun b(controller: BBDeviceOTAController, result: OTAResult, data: Hashtable<*, *>) {
            controller.listener(result, data)
        }
    }
}
