/*
 * Renders a pre element holding text(), the joined text of its children, rather than rendering the
 * children. Plain-text content means no wiki syntax is parsed inside.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.pre
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class PreNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun isPlainTextContent() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.pre { +text() }
    }
}
