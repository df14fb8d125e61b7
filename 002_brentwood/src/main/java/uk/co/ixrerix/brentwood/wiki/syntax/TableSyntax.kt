package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.TableNode

/**
 * A table, from a line beginning "{|" to "|}". Its rows begin with [TableNewRowSyntax].
 */
class TableSyntax : AbstractWikiSyntax("{|", "|}"), WikiLineSyntax {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, TableNode(line, column))
}
