/*
 * Renders its children inside a span whose class is cssClass, the class that SpanSyntax passes for
 * its markers.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.span
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class SpanNode(line: Int, column: Int, val cssClass: String) : SimpleParentNode(line, column) {

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.span(cssClass) { renderChildren(this, engine) }
    }
}
