package uk.co.ixrerix.brentwood.player

/**
 * IDLE is the start state and the state after the player process ends; STOPPED is a user stop.
 */
enum class BackendState {
    IDLE, PLAYING, PAUSED, STOPPED
}
