/*
 * Turns {{imageIndex into an ImageIndexNode for the current page's namespace; parsing resumes
 * after the prefix, and the inherited suffix }} closes it.
 */
package uk.co.ixrerix.brentwood.wiki.syntax

import uk.co.ixrerix.brentwood.wiki.ParserDetails
import uk.co.ixrerix.brentwood.wiki.tree.ImageIndexNode
import uk.co.ixrerix.brentwood.wiki.tree.Node

/**
 * "{{imageIndex}}" shows thumbnails of the images in the page's namespace.
 */
class ImageIndexSyntax : AbstractWikiSyntax("{{imageIndex", "}}") {

    override fun createNode(line: Int, column: Int, lineStr: String, details: ParserDetails): Pair<Int, Node> =
            Pair(column + prefix.length, ImageIndexNode(line, column, details.pageName.namespace))
}
