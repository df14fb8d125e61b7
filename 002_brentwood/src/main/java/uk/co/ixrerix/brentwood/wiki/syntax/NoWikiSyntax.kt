/*
 * Opens a NoWikiNode at "<nowiki>" and continues just past that tag. Because the node has
 * plain-text content, only "</nowiki>" is sought inside it.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.NoWikiNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

class NoWikiSyntax : AbstractWikiSyntax("<nowiki>", "</nowiki>") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, NoWikiNode(line, column))
}
