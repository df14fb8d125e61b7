/*
 * Turns {{index into an IndexNode for the current page's namespace. The prefix ends in a letter,
 * so "{{indexes" does not match.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.IndexNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * "{{index}}" lists the pages of the page's namespace.
 */
class IndexSyntax : AbstractWikiSyntax("{{index", "}}") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, IndexNode(line, column, details.pageName.namespace))
}
