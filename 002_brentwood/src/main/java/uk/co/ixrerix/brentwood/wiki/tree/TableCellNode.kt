/*
 * Renders a table cell as a th when heading is true, otherwise a td, with its children inside. The
 * private Cell tag lets block content be written into either kind of cell.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.HTMLTag
import kotlinx.html.HtmlBlockTag
import kotlinx.html.TagConsumer
import kotlinx.html.visit
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class TableCellNode(line: Int, column: Int, val heading: Boolean) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        // Cell is visited on the parent's consumer, so it is written wherever that consumer is
        // currently writing, such as inside the row.
        Cell(if (heading) "th" else "td", parent.consumer).visit { renderChildren(this, engine) }
    }

    /**
     * A td or th which takes flow content (kotlinx.html's th takes phrasing content only).
     */
    private class Cell(tagName: String, consumer: TagConsumer<*>)
        : HTMLTag(tagName, consumer, emptyMap(), null, false, false), HtmlBlockTag
}
