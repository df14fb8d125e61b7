/*
 * Renders an inline wiki node as a span with the "underscore" class, with its children rendered
 * inside that span.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.span
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class UnderscoreNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isBlock() = false

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.span("underscore") {
            // Passing the span rather than parent nests the children within it.
            renderChildren(this, engine)
        }
    }
}
