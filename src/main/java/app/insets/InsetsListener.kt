/*
 * Callback that receives a view's window insets and returns the insets to use.
 */
package app.insets

import android.view.View
import androidx.core.view.WindowInsetsCompat

interface InsetsListener {
    fun onApplyInsets(target: View?, insets: WindowInsetsCompat): WindowInsetsCompat
}
