package app.webview

import android.os.Handler
import android.os.Looper
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** Weak reference to a registered instance; as a map key it compares by identity. */
class InstanceReference(referent: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(referent, queue)

/**
 * Pigeon-style instance manager: native instances under the identifiers Dart gave them.
 * [cleanupTask] (TaskRunner kind 27) purges collected ones and reports them through the
 * InstanceManagerApi that [finalizationListener] yields.
 */
class InstanceManager(val finalizationListener: Lazy<Any>) {
    val referenceQueue = ReferenceQueue<Any>()
    val weakReferencesToIdentifiers = HashMap<InstanceReference, Long>()
    val weakInstances = HashMap<Long, InstanceReference>()
    val strongInstances = HashMap<Long, Any>()
    val handler = Handler(Looper.getMainLooper())
    val cleanupInterval = 3000L
    var stopped = false
    val cleanupTask = app.dispatch.TaskRunner(this, 27)

    init {
        handler.postDelayed(cleanupTask, cleanupInterval)
    }

    /** Registers a Dart-created instance under its identifier. */
    fun handle(identifier: Long, instance: Any) {
        require(!weakInstances.containsKey(identifier)) { "Identifier has already been added: $identifier" }
        val reference = InstanceReference(instance, referenceQueue)
        weakInstances[identifier] = reference
        weakReferencesToIdentifiers[reference] = identifier
        strongInstances[identifier] = instance
    }

    fun containsInstance(instance: Any?): Boolean = weakInstances.values.any { it.get() === instance }

    fun contains(instance: Any?) = containsInstance(instance)
}
