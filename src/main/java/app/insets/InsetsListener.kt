package app.insets

import android.view.View

typealias InsetsCompat = androidx.core.view.WindowInsetsCompat

interface InsetsListener {
    fun onApplyInsets(target: View?, insets: InsetsCompat): InsetsCompat
}
