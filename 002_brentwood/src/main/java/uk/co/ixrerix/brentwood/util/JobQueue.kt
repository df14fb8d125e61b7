package uk.co.ixrerix.brentwood.util

import java.util.concurrent.Executors

/**
 * Runs jobs one at a time, in the order they were added, on one background thread. A job that
 * fails is logged, and the next one runs.
 */
object JobQueue {

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "JobQueue").apply { isDaemon = true }
    }

    fun add(job: () -> Unit) {
        executor.execute {
            try {
                job()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
