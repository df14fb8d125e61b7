package uk.co.ixrerix.brentwood.player

/**
 * Told of every state change of a [Backend]; the library's caller supplies it.
 */
interface Controller {
    fun requestChangedState(oldState: BackendState, newState: BackendState)
}
