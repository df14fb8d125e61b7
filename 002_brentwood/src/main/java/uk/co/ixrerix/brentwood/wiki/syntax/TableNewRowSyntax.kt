package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.TableRowNode

/**
 * A line beginning "|-" starts a table row, which ends at the next row or the table's end.
 */
class TableNewRowSyntax : AbstractWikiSyntax("|-", ""), WikiLineSyntax {

    override fun expectUnclosed() = true

    override fun matchesClose(lineStr: String, fromColumn: Int) = -1

    override fun closedBy(syntax: WikiSyntax) = syntax is TableNewRowSyntax

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, TableRowNode(line, column))
}
