package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.SpanNode

/**
 * Text between [open] and [close] in a span of the class [cssClass].
 */
class SpanSyntax(open: String, close: String, val cssClass: String) : AbstractWikiSyntax(open, close) {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, SpanNode(line, column, cssClass))
}
