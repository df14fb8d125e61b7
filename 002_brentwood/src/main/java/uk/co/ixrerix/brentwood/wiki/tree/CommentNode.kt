package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * Kept in the source only: it has no text and renders nothing.
 */
class CommentNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isPlainTextContent() = true

    override fun text() = ""

    override fun render(parent: FlowContent, engine: WikiEngine) {}
}
