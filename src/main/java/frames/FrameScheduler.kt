/*
 * Holds a dispatcher whose only method takes no arguments.
 */
package frames

class FrameScheduler(val dispatcher: Dispatcher) {
    fun interface Dispatcher {
        fun dispatch()
    }
}
