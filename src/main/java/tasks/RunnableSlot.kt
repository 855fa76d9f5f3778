/*
 * Holds one mutable, nullable Runnable, which stays null until it is assigned.
 */
package tasks

class RunnableSlot {
    var runnable: Runnable? = null
}
