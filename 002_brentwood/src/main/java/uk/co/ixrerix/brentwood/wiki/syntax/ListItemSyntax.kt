package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.ListItemNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * A line beginning with [marker] is a list item of the [level]. The item goes on over the lines
 * which follow it beginning with a space; the parser ends it and the list.
 */
class ListItemSyntax(marker: String, val level: Int, val ordered: Boolean) : AbstractWikiSyntax(marker, ""), WikiLineSyntax {

    override fun expectUnclosed() = true

    override fun matchesClose(lineStr: String, fromColumn: Int) = -1

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, ListItemNode(line, column, level, ordered))
}
