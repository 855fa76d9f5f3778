/*
 * Predicate interface that decides whether a given View matches.
 */
package views

import android.view.View

interface ViewFilter {
    fun matches(view: View): Boolean
}
