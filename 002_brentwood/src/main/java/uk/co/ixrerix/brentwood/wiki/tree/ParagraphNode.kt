/*
 * Renders its children, in order, inside a p element. isBlock marks it as block-level for the
 * nesting rules.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.p
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class ParagraphNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.p { renderChildren(this, engine) }
    }
}
