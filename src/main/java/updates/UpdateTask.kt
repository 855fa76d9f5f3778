/*
 * Functional interface for a single action with no arguments, run by calling perform.
 */
package updates

fun interface UpdateTask {
    fun perform()
}
