// Stand-in for androidx.lifecycle.ProcessLifecycleOwner: its private started/resumed counters
// (a, b), pause/stop-sent flags (c, d) and registry (f), read by the delayed pause/stop step.
package androidx.lifecycle

class ProcessLifecycleOwner : LifecycleOwner {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = true
    @JvmField var d = true
    @JvmField val f = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = f
}
