package by.pellarex.stqr.common.extensions.anko

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

object AsyncExtension {
    // Daemon threads, so pending background work never keeps the process alive.
    private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

    /**
     * Runs task on a background thread. An exception thrown by task ends up in the Future and is
     * otherwise ignored.
     */
    fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = executor.submit(Callable { task() })
}
