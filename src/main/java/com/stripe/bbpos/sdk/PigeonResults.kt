package com.stripe.bbpos.sdk

import io.flutter.plugins.webviewflutter.AndroidWebKitError

/** Failure results of the pigeon callbacks. */
object PigeonResults {
    @JvmStatic
    fun failure(e: Throwable): Result<Unit> = Result.failure(e)

    /** Channel error: the channel could not be reached. [channelName] must not be null ([name] is its parameter name). */
    @JvmStatic
    fun channelError(channelName: String, name: String, code: String, message: String, details: String): Result<Unit> =
        Result.failure(AndroidWebKitError(code, message, details))

    /** Dart's reply to a pigeon call: no list is a channel error, [code, message, details] an error, else success. */
    @JvmStatic
    fun fromReply(channelName: String, reply: Any?): Result<Unit> = when {
        reply !is List<*> -> channelError(channelName, "channelName", "channel-error", "Unable to establish connection on channel: '$channelName'.", "")
        reply.size > 1 -> Result.failure(AndroidWebKitError(reply[0] as String, reply[1] as String?, reply[2]))
        else -> Result.success(Unit)
    }

    @JvmStatic
    fun error(code: String, message: String, details: String): Result<Unit> = Result.failure(AndroidWebKitError(code, message, details))
}
