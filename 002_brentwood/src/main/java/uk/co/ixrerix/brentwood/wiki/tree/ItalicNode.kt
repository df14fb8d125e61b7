/*
 * Renders its children, in order, inside an HTML i element, so nested markup appears in italics.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.i
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class ItalicNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.i { renderChildren(this, engine) }
    }
}
