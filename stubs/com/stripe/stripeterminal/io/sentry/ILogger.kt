// Stand-in for Sentry's ILogger (the copy inside the Stripe SDK).
package com.stripe.stripeterminal.io.sentry

fun interface ILogger {
    fun log(message: String, throwable: Throwable?)
}
