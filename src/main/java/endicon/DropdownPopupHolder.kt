package endicon

import android.widget.AutoCompleteTextView
import android.widget.Checkable

class DropdownPopupHolder(val autoComplete: AutoCompleteTextView, private val endIcon: Checkable) {
    var popupShowing = false

    /** The end icon follows the popup; nothing changes while [popupShowing] already matches. */
    fun updatePopupState(showing: Boolean) {
        if (popupShowing != showing) endIcon.isChecked = showing
    }
}
