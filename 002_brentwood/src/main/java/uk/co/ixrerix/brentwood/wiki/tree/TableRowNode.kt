package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.TR
import kotlinx.html.attributesMapOf
import kotlinx.html.visit
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class TableRowNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun ignoreWhiteSpace() = true

    /**
     * A tr is not FlowContent, so the cells are given [parent] (the table), and are written inside
     * the tr by the shared consumer.
     */
    override fun render(parent: FlowContent, engine: WikiEngine) {
        TR(attributesMapOf(), parent.consumer).visit { renderChildren(parent, engine) }
    }
}
