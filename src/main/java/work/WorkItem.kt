/*
 * Pairs a Runnable with a TaskScheduler. Nothing in this class runs it.
 */
package work

import scheduling.TaskScheduler

class WorkItem(val scheduler: TaskScheduler, val work: Runnable)
