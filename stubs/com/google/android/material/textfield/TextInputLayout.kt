// Stand-in for Material's TextInputLayout (the real one needs Material's generated R): the
// layout holding the edit text.
package com.google.android.material.textfield

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout

class TextInputLayout(context: Context) : LinearLayout(context) {
    var editText: EditText? = null
}
