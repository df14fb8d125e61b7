/*
 * Defines the playback contract a controller drives: play, seek, pause, resume and stop a file,
 * and read state, position and duration in seconds.
 */
package uk.co.ixrerix.brentwood.player

import java.io.File

interface Backend {

    var controller: Controller?

    fun play(file: File, durationSeconds: Int)

    fun positionTo(file: File, durationSeconds: Int, fromSeconds: Int = 0)

    val backendState: BackendState

    fun stop()

    fun pause()

    fun unPause()

    val songPosition: Int

    val songDuration: Int

    val isPlaying: Boolean
        get() = backendState == BackendState.PLAYING

    val isPaused: Boolean
        get() = backendState == BackendState.PAUSED

    /**
     * IDLE counts as stopped, so a backend that has never played reports isStopped.
     */
    val isStopped: Boolean
        get() = backendState == BackendState.STOPPED || backendState == BackendState.IDLE

}
