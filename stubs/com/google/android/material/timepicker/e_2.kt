// Stand-in for Material's obfuscated time-picker view: m() re-lays it out.
package com.google.android.material.timepicker

import android.content.Context
import android.view.View

class e_2(context: Context) : View(context) {
    fun m() = requestLayout()
}
