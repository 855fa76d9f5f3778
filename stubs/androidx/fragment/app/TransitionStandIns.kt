// Stand-ins for fragment-library internals reached through obfuscated names (special-effects
// operations and the shared-element transition helpers).
package androidx.fragment.app

import android.graphics.Rect
import android.view.View

/** An animation effect; c.a is the operation it belongs to. */
class f_2(@JvmField val c: Info) {
    class Info(@JvmField val a: Operation)

    class Operation {
        val completedEffects = mutableListOf<f_2>()

        fun c(effect: f_2) {
            completedEffects += effect
        }
    }
}

/** A fragment state operation; c is its fragment. */
class E0_2(@JvmField val c: Fragment)

/** Shared-element transition info: o is the pop direction, n the shared elements by name. */
class n_2(@JvmField val o: Boolean, @JvmField val n: Map<String, View>)

object r0_2 {
    /** Calls onSharedElementEnd on the entering side's callback. */
    @JvmStatic
    fun a(inFragment: Fragment, outFragment: Fragment, isPop: Boolean, sharedElements: Map<String, View>) {
        val callback = (if (isPop) outFragment else inFragment).enterTransitionCallback ?: return
        callback.onSharedElementEnd(sharedElements.keys.toList(), sharedElements.values.toList(), null)
    }
}

object y0_2 {
    /** Writes the view's bounds on screen into rect. */
    @JvmStatic
    fun j(view: View, rect: Rect) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
