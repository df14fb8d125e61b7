/*
 * Renders a wiki horizontal rule as an empty hr element, and reports itself as a block.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.hr
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class HorizontalRuleNode(line: Int, column: Int) : SimpleNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.hr {}
    }
}
