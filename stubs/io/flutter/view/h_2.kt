// Stand-in for Flutter's (obfuscated) view-tree predicate: tells whether a view is the one sought.
package io.flutter.view

import android.view.View

interface h_2 {
    fun a(view: View?): Boolean
}
