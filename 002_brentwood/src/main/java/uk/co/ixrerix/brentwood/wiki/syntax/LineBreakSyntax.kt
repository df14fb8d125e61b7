/*
 * Turns "<br>" into a LineBreakNode. The close is empty, and createNode returns the column just
 * past the tag so that parsing resumes after it.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.LineBreakNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

class LineBreakSyntax : AbstractWikiSyntax("<br>", "") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, LineBreakNode(line, column))
}
