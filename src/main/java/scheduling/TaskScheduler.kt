/*
 * Functional interface that takes a Runnable to schedule, so a lambda can implement it.
 */
package scheduling

fun interface TaskScheduler {
    fun schedule(task: Runnable)
}
