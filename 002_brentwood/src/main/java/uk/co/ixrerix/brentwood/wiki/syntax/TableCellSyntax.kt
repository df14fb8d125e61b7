package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.TableCellNode

/**
 * A line beginning "|" is a table cell, or "|=" a heading cell, up to the end of the line.
 */
class TableCellSyntax(private val heading: Boolean) : AbstractWikiSyntax(if (heading) "|=" else "|", ""), WikiLineSyntax {

    override fun expectUnclosed() = true

    override fun autoCloseAtEndOfLine() = true

    override fun matchesClose(lineStr: String, fromColumn: Int) = -1

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, TableCellNode(line, column, heading))

    companion object {
        val heading = TableCellSyntax(true)
    }
}
