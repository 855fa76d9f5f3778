package app.channel

/** Registry key for the components a [ChannelBinding] binds. */
class ChannelHolderKey

/** Process-wide holder shared by every [ChannelBinding]; created once, lazily. */
class ChannelHolder(kind: Int) {
    companion object {
        @Volatile
        @JvmStatic
        var instance: ChannelHolder? = null
    }
}

/** Binds the registry's entries to the shared holder. */
class ChannelBinding(private val entries: Set<*>, private val holder: ChannelHolder)
