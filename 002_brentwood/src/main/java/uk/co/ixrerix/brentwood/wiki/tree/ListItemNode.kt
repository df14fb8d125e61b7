package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * An item of a [ListNode], which renders the li element (and any deeper list inside it) around
 * this item's content.
 */
class ListItemNode(line: Int, column: Int, val level: Int, val ordered: Boolean) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        renderChildren(parent, engine)
    }
}
