package uk.co.ixrerix.brentwood.wiki.syntax

/**
 * Bad markup found while creating a node. The parser reports it at the node's position.
 */
class ParameterException(message: String) : Exception(message)
