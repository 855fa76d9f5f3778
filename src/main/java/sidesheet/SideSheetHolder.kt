package sidesheet

import android.view.View
import app.dispatch.TaskRunner
import com.google.android.material.sidesheet.SideSheetBehavior

/** Drives a side sheet's settle toward [targetState], one animation frame at a time. */
class SideSheetHolder(private val sheet: View, val behavior: SideSheetBehavior) {
    var settlePosted = false
    var targetState = 0

    fun settleTo(state: Int) {
        targetState = state
        if (!settlePosted) {
            sheet.postOnAnimation(TaskRunner(this, 2))
            settlePosted = true
        }
    }
}
