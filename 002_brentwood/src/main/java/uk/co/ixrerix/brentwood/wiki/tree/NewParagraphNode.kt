package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * A blank line. Being a block, it ends the paragraph before it, and renders nothing itself.
 */
class NewParagraphNode(line: Int, column: Int) : SimpleNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {}
}
