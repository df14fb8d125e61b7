package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.Node
import uk.co.ixrerix.brentwood.wiki.tree.PlainText

/**
 * "{{fullWidth}}" shows the page without the navigation beside it. It leaves no text.
 */
class FullWidthSyntax : AbstractWikiSyntax("{{fullWidth", "}}") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> {
        details.customData["fullWidth"] = true
        return Pair(column + prefix.length, PlainText(line, column, ""))
    }
}
