package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * A piece of wiki markup, recognised by the [uk.co.ixrerix.brentwood.wiki.Parser].
 * Columns are 0-based; the match functions return -1 for no match.
 */
interface WikiSyntax {

    /**
     * True if the node may be left open, without an error, when the page ends.
     */
    fun expectUnclosed(): Boolean

    /**
     * Deprecated syntax still works, but the edit page points it out.
     */
    fun isDeprecated(): Boolean

    /**
     * The column at or after [fromColumn] where this syntax begins.
     */
    fun matches(line: String, fromColumn: Int): Int

    /**
     * The column at or after [fromColumn] where the close of this syntax begins.
     */
    fun matchesClose(lineStr: String, fromColumn: Int): Int

    /**
     * Creates the node for the syntax found at [column], and returns it with the column just
     * after its opening part.
     */
    fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node>

    /**
     * Returns the column just after the close which begins at [fromColumn].
     */
    fun close(node: Node, lineStr: String, fromColumn: Int, details: ParserDetails): Int

    /**
     * True if an open node of this syntax ends when a node of [syntax] begins.
     */
    fun closedBy(syntax: WikiSyntax) = false

    fun name(): String = javaClass.simpleName
}
