package uk.co.ixrerix.brentwood.wiki.syntax

/**
 * A syntax which is only recognised at the start of a line.
 */
interface WikiLineSyntax : WikiSyntax {

    /**
     * True if the node closes at the end of its line.
     */
    fun autoCloseAtEndOfLine() = false
}
