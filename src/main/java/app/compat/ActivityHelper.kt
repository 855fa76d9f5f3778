/*
 * Forwards a runtime permission request to the activity unchanged.
 */
package app.compat

import android.app.Activity

object ActivityHelper {
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.requestPermissions(permissions, requestCode)
}
