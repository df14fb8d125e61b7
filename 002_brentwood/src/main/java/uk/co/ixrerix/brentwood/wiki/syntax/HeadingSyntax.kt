package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.HeadingNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * A line beginning with [open] is a heading of the [level], up to [close] or the end of the line.
 * It links to the edit page with the caret on this line.
 */
class HeadingSyntax(open: String, close: String, val level: Int) : AbstractWikiSyntax(open, close), WikiLineSyntax {

    override fun autoCloseAtEndOfLine() = true

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> {
        val editLink = details.engine.urlFactory.edit(details.pageName.copy(version = null)) + "?line=$line&column=$column"
        return Pair(column + prefix.length, HeadingNode(line, column, level, editLink))
    }
}
