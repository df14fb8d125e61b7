package uk.co.ixrerix.brentwood.player

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Subclasses only supply the command; this class runs it on its own thread and drives pause,
 * resume and stop with Unix signals.
 */
abstract class ProcessBackend : AbstractBackend() {

    private var playerThread: PlayerThread? = null

    private var playingFile: File? = null

    /**
     * Returns a ProcessBuilder. The file to be played MUST be set usually via [ProcessBuilder.command].
     *
     * If the process writes output to stdout/stderr, then it MUST be consumed via
     *     - [ProcessBuilder.inheritIO]
     *     - [ProcessBuilder.redirectErrorStream] with a parameter of `true`
     *     - [ProcessBuilder.redirectError] to redirect stderr to a file.
     */
    protected abstract fun processBuilder(file: File, startSeconds: Int): ProcessBuilder

    override fun play(file: File, durationSeconds : Int) {
        if (isPlaying || isPaused) {
            stop()
        }
        // Cleared before PLAYING, as in positionTo, so the stopped thread sees it is no longer
        // current and does not set the state to IDLE after it.
        synchronized(this) { playerThread = null }
        setBackendState(BackendState.PLAYING)
        setSongDuration(durationSeconds)
        playingFile = file

        // Set under the lock, so the new thread can't see itself as not yet current.
        synchronized(this) { playerThread = PlayerThread(file, 0).apply { start() } }
    }

    override fun positionTo(file: File, durationSeconds : Int, fromSeconds: Int) {
        if (isPlaying || isPaused) {
            val oldPlayer = playerThread
            if (oldPlayer != null) {
                // Cleared before stopping, so the old thread sees it is no longer current and does
                // not set the state to IDLE.
                synchronized(this) { playerThread = null }
                oldPlayer.stopPlaying()
            }
        }
        setSongDuration(durationSeconds)
        playingFile = file

        // PLAYING is set under the same lock, so a process that ends at once gives IDLE after it.
        synchronized(this) {
            playerThread = PlayerThread(file, fromSeconds).apply { start() }

            setBackendState(BackendState.PLAYING)
        }
        // Backdated by the seek offset, e.g. fromSeconds 30 puts the start 30000 ms earlier, so
        // elapsed time reads 30 s.
        startTime = Date().time - fromSeconds * 1000L
        pausedMillis = 0

    }

    override fun stop() {
        if (backendState == BackendState.PLAYING || backendState == BackendState.PAUSED) {
            playerThread?.let { player ->
                setBackendState(BackendState.STOPPED)
                player.stopPlaying()
            }
        }
    }

    override fun pause() {
        if (backendState == BackendState.PLAYING) {
            playerThread?.let { player ->
                setBackendState(BackendState.PAUSED)
                player.pause()
            }
        }
    }

    override fun unPause() {
        if (backendState == BackendState.PAUSED) {
            playerThread?.let { player ->
                setBackendState(BackendState.PLAYING)
                player.unPause()
            }
        }
    }

    protected open fun reportNonZeroExitStatus(exitStatus: Int) {
        println("Failed to play - exit code $exitStatus")
    }

    inner class PlayerThread(val file: File, private val startSeconds: Int) : Thread("PlayerThread") {

        init {
            // Daemon, so a running player never keeps the JVM alive at exit.
            isDaemon = true
        }

        /**
         * Started here, on the caller's thread, so pause and stop always find it. Null when the
         * command can't be started; the thread then ends at once, giving IDLE.
         */
        private val process: Process? = try {
            processBuilder(file, startSeconds).start()
        } catch (e: IOException) {
            println("Failed to play - $e")
            null
        }
        /**
         * Set before signalling, so the non-zero exit caused by the signal is not reported as a
         * failure.
         */
        private var isStopping = false

        override fun run() {
            if (process != null) {
                val exitStatus = process.waitFor()
                if (!isStopping && exitStatus != 0) {
                    reportNonZeroExitStatus(exitStatus)
                }
            }
            // Only the current player may set IDLE; a thread replaced by play or positionTo must
            // not overwrite the newer state. The lock makes the check and the change one step.
            synchronized(this@ProcessBackend) {
                if (playerThread === this) {
                    setBackendState(BackendState.IDLE)
                }
            }
        }

        fun pause() {
            if (process != null && process.isAlive) {
                process.sigstop()
            }
        }

        fun unPause() {
            if (process != null && process.isAlive) {
                process.sigcont()
            }
        }

        fun stopPlaying() {
            isStopping = true
            if (process == null) {
                return
            }
            if (process.isAlive) {
                process.sigint()
            }
            // If SIGINT doesn't work, try killing -9
            if (process.isAlive) {
                // Give the process up to 2 seconds to exit before forcing it.
                process.waitFor(2, TimeUnit.SECONDS)
                if (process.isAlive) {
                    process.sigkill()
                }
            }
        }
    }
}
