package uk.co.ixrerix.brentwood

/**
 * An expected error, whose message is shown to the visitor.
 */
class BrentwoodException(message: String) : Exception(message)
