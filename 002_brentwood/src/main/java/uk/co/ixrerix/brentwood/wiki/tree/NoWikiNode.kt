package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * Inline text in which no wiki syntax is recognised.
 */
class NoWikiNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isPlainTextContent() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        renderChildren(parent, engine)
    }
}
