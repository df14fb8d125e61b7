/*
 * Sends Unix signals to a running Process by finding its PID through reflection and running the
 * external kill command with the signal number; the four one-line helpers at the end wrap signal
 * with fixed numbers.
 */
package uk.co.ixrerix.brentwood.player

import java.io.File

val NULL_FILE = File(if (System.getProperty("os.name").startsWith("Windows")) "NUL" else "/dev/null")

/**
 * Tries the public pid() method first, then a private Int field named pid; returns null if both
 * fail.
 */
fun Process.unixPID(): Long? {
    return try {
        val pidMethod = Process::class.java.getMethod("pid")
        pidMethod.invoke(this) as Long

    } catch (e: Exception) {
        try { // Fall back to a private field `pid`.
            val pidField = this.javaClass.getDeclaredField("pid")
            pidField.isAccessible = true
            (pidField.get(this) as Int?)?.toLong()
        } catch (e2: Exception) {
            // No more ideas
            null
        }
    }
}

fun Process.signal(signalNumber : Int) {
    // With no PID, the signal is silently skipped.
    unixPID()?.let { pid ->
        ProcessBuilder("kill", "-$signalNumber", pid.toString()).apply {
            redirectError(NULL_FILE)
            redirectOutput(NULL_FILE)
            redirectInput(NULL_FILE)
            // The kill process is started but not waited on, so the signal may arrive after this
            // returns.
            start()
        }
    }
}

fun Process.sigint() = signal(2)
fun Process.sigstop() = signal(19) // SIGSTOP
fun Process.sigcont() = signal(18) // SIGCONT
fun Process.sigkill() = signal(9)
