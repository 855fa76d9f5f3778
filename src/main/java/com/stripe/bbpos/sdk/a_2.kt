package com.stripe.bbpos.sdk

import io.flutter.plugins.webviewflutter.AndroidWebKitError

/** Failure results of the pigeon callbacks. */
object a_2 {
    @JvmStatic
    fun o(e: Throwable): Result<Unit> = Result.failure(e)

    /** Channel error: the channel could not be reached. [channelName] must not be null ([name] is its parameter name). */
    @JvmStatic
    fun m(channelName: String, name: String, code: String, message: String, details: String): Result<Unit> =
        Result.failure(AndroidWebKitError(code, message, details))

    @JvmStatic
    fun r(channelName: String, name: String, code: String, message: String, details: String) =
        m(channelName, name, code, message, details)

    @JvmStatic
    fun q(code: String, message: String, details: String): Result<Unit> = Result.failure(AndroidWebKitError(code, message, details))
}
