/*
 * Renders its children inside a del element, which shows struck-through text.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.del
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class StrikeThroughNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.del { renderChildren(this, engine) }
    }
}
