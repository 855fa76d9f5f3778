// Stand-in for Sentry's ScreenshotUtils (inside the Stripe SDK): draws a view into a canvas.
package com.stripe.stripeterminal.io.sentry.android.core.internal.util

import android.graphics.Canvas
import android.view.View
import com.stripe.stripeterminal.io.sentry.ILogger
import java.util.concurrent.CountDownLatch

object ScreenshotUtils {
    /** Draws the view; a failure is logged; the latch is always counted down. */
    @JvmStatic
    fun b(view: View, canvas: Canvas, logger: ILogger, latch: CountDownLatch) {
        try {
            view.draw(canvas)
        } catch (failure: Throwable) {
            logger.log("Taking screenshot failed.", failure)
        } finally {
            latch.countDown()
        }
    }
}
