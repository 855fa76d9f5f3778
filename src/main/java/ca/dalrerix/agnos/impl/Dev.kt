package ca.dalrerix.agnos.impl

/** Card-reader device; its deferred step disconnects it. */
class Dev {
    var connected = true

    companion object {
        @JvmStatic
        fun disconnect(dev: Dev) {
            dev.connected = false
        }
    }
}
