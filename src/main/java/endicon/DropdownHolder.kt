/*
 * Shows or hides the end icon; GONE removes it from layout.
 */
package endicon

import android.view.View

class DropdownHolder(private val endIcon: View) {
    fun setIconVisible(visible: Boolean) {
        endIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
