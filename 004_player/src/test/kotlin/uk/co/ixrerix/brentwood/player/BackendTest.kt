/*
 * Tests ProcessBackend through SleepBackend, whose process is plain sleep and which records each
 * reported change as "old>new". The tests drive play, pause, unPause, stop and positionTo, then
 * check the recorded sequence, songDuration and songPosition. They also check that the backend
 * falls to IDLE when its process ends or cannot start. awaitIdle polls because that last change
 * arrives when the process exits. A final test sends sigint to a raw process.
 */
package uk.co.ixrerix.brentwood.player

import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.Test

class BackendTest {

    /** Runs `sleep` (or [command]), taking the file's name as the seconds to sleep. */
    class SleepBackend(private val command: String = "sleep") : ProcessBackend() {
        val changes = mutableListOf<String>()

        init {
            controller = object : Controller {
                override fun requestChangedState(oldState: BackendState, newState: BackendState) {
                    changes += "$oldState>$newState"
                }
            }
        }

        /**
         * The file name is the sleep length, so File("30") sleeps 30 s; startSeconds is ignored.
         */
        override fun processBuilder(file: File, startSeconds: Int): ProcessBuilder =
            ProcessBuilder(command, file.name)

        /**
         * Polls every 20 ms for up to 5 s, then returns quietly so the following asserts report a
         * timeout.
         */
        fun awaitIdle() {
            val end = System.currentTimeMillis() + 5000
            while (backendState != BackendState.IDLE && System.currentTimeMillis() < end) Thread.sleep(20)
        }
    }

    @Test
    fun `play, pause, unPause and stop report each change, and the ended process gives IDLE`() {
        val backend = SleepBackend()
        // The second argument sets songDuration, so a 30 s sleep stands for a 180 s song.
        backend.play(File("30"), 180)
        Thread.sleep(300)
        assertEquals(180, backend.songDuration)
        backend.pause()
        assertEquals(BackendState.PAUSED, backend.backendState)
        backend.unPause()
        backend.stop()
        backend.awaitIdle()
        assertEquals(listOf("IDLE>PLAYING", "PLAYING>PAUSED", "PAUSED>PLAYING", "PLAYING>STOPPED", "STOPPED>IDLE"),
            backend.changes)
        // The duration is back to 0 once the backend is idle.
        assertEquals(0, backend.songDuration)

        // A 0.1 s sleep ends by itself, so IDLE comes without stop.
        backend.play(File("0.1"), 1)
        backend.awaitIdle()
        assertEquals(BackendState.IDLE, backend.backendState)
    }

    @Test
    fun `positionTo backdates the start, pause time is left out, and the replaced player does not set IDLE`() {
        val backend = SleepBackend()
        backend.play(File("30"), 180)
        Thread.sleep(300)
        // Jumps to 30 s, and the 300 ms that follow do not carry songPosition past 30.
        backend.positionTo(File("30"), 180, 30)
        Thread.sleep(300)
        assertEquals(30, backend.songPosition)
        backend.pause()
        // songPosition stays at 30 through a 1.1 s pause, so paused time is not counted.
        Thread.sleep(1100)
        assertEquals(30, backend.songPosition)
        backend.unPause()
        assertEquals(30, backend.songPosition)
        // The sleep process replaced by positionTo must not report IDLE.
        assertFalse("PLAYING>IDLE" in backend.changes)
        assertEquals(BackendState.PLAYING, backend.backendState)
        backend.stop()
    }

    @Test
    fun `pause and stop straight after play find the process, and one that can't start gives IDLE`() {
        val backend = SleepBackend()
        // No wait after play, so pause and stop must find the process at once.
        backend.play(File("30"), 180)
        backend.pause()
        backend.unPause()
        backend.stop()
        backend.awaitIdle()
        assertEquals(listOf("IDLE>PLAYING", "PLAYING>PAUSED", "PAUSED>PLAYING", "PLAYING>STOPPED", "STOPPED>IDLE"),
            backend.changes)

        // The command does not exist, so the start fails and the backend goes straight to IDLE;
        // the later stop adds no change.
        val missing = SleepBackend("no-such-player-command")
        missing.play(File("30"), 180)
        missing.awaitIdle()
        missing.stop()
        assertEquals(listOf("IDLE>PLAYING", "PLAYING>IDLE"), missing.changes)
    }

    @Test
    fun `sigint sends SIGINT`() {
        val process = ProcessBuilder("sleep", "30").start()
        process.sigint()
        // The JVM reports a process killed by signal 2 as exit value 128 + 2 = 130.
        assertEquals(128 + 2, process.waitFor())
    }
}
