/*
 * Renders an inline node that wraps its rendered children in an HTML b element, so the bold text
 * flows within the surrounding paragraph.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.b
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class BoldNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isBlock() = false

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.b { renderChildren(this, engine) }
    }

}
