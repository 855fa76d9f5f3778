package app.executors

import java.util.concurrent.Executor

/** Mode 2 runs each task inline on the calling thread; other modes on a new thread. */
class ModeExecutor(private val mode: Int) : Executor {
    override fun execute(command: Runnable) {
        if (mode == 2) command.run() else Thread(command).start()
    }
}
