// Stand-in for Material's SideSheetBehavior: only its drag helper (i), state (h) and
// setStateInternal (r), which the settle step reaches and the real class keeps private.
package com.google.android.material.sidesheet

import androidx.customview.widget.ViewDragHelper

class SideSheetBehavior {
    @JvmField var i: ViewDragHelper? = null
    @JvmField var h = 3

    fun r(state: Int) {
        h = state
    }
}
