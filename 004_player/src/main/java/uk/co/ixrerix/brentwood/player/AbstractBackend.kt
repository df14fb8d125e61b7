/*
 * Tracks playback state and elapsed song time for backends that subclass it. Subclasses report
 * state changes through setBackendState and the song length through setSongDuration. The position
 * getters work out seconds from wall-clock timestamps kept here. Each real change of state is
 * passed to the controller with the old and new state.
 */
package uk.co.ixrerix.brentwood.player

import java.util.Date

abstract class AbstractBackend : Backend {

    override
    var controller: Controller? = null

    protected
    var startTime: Long = 0L

    protected
    var pausedTime: Long = 0L

    protected
    var pausedMillis: Long = 0L

    private
    var duration: Int = 0

    private
    var state = BackendState.IDLE

    override
    val backendState: BackendState
        get() = state

    override
    val songPosition: Int
        get() = when (backendState) {
            // The paused position stays fixed at the moment of pausing, less earlier pauses; e.g.
            // start 10000 ms, paused at 75500, 5000 ms paused before gives (75500-10000-5000)/1000
            // = 60 seconds.
            BackendState.PAUSED -> ((pausedTime - startTime - pausedMillis) / 1000).toInt()
            BackendState.PLAYING -> ((Date().time - startTime - pausedMillis) / 1000).toInt()
            else -> 0
        }

    override
    val songDuration: Int
        get() = if (isPlaying || isPaused) {
            duration
        } else {
            0
        }

    protected
    fun setSongDuration(v: Int) {
        duration = v
    }

    protected
    fun setBackendState(v: BackendState) {
        // Setting the same state again does nothing, so timestamps are not reset and the
        // controller is not told twice.
        if (state != v) {

            // Entering PLAYING from any state except PAUSED starts a fresh song clock and clears
            // the pause time built up so far.
            if (v == BackendState.PLAYING && state != BackendState.PAUSED) {
                startTime = Date().time
                pausedMillis = 0L
            }
            if (v == BackendState.PAUSED) {
                pausedTime = Date().time
            }
            if (state == BackendState.PAUSED && v == BackendState.PLAYING) {
                if (pausedTime != 0L) {
                    // Resuming adds this pause's length, so the PLAYING position leaves out time
                    // spent paused.
                    pausedMillis += Date().time - pausedTime
                    pausedTime = 0L
                }
            }

            val old = state
            state = v
            controller?.requestChangedState(old, v)
        }
    }

}
