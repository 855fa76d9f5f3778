// Stand-in for Sentry's ActivityFramesTracker (inside the Stripe SDK): runs frame-metrics work and
// logs what it throws instead of letting it escape.
package com.stripe.stripeterminal.io.sentry.android.core

import android.util.Log

class ActivityFramesTracker {
    companion object {
        @JvmStatic
        fun b(tracker: ActivityFramesTracker, runnable: Runnable, tag: String) {
            try {
                runnable.run()
            } catch (failure: Throwable) {
                Log.w("ActivityFramesTracker", "Failed to execute $tag", failure)
            }
        }
    }
}
