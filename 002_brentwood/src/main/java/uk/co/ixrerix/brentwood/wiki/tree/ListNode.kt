package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.HtmlBlockTag
import kotlinx.html.LI
import kotlinx.html.attributesMapOf
import kotlinx.html.ol
import kotlinx.html.ul
import kotlinx.html.visit
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * Consecutive list items. Items of a deeper level than the one before them form a list nested in
 * that item. Each list is ordered (ol) or not (ul) as its first item is, until a same-level item
 * of the other kind starts the next list.
 */
class ListNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        renderList(parent, children.filterIsInstance<ListItemNode>(), 1, engine)
    }

    private fun renderList(parent: FlowContent, items: List<ListItemNode>, level: Int, engine: WikiEngine) {
        // A same-level item of the other kind closes this list and starts a new one.
        val split = items.indexOfFirst { it.level <= level && it.ordered != items.first().ordered }
        val run = if (split > 0) items.subList(0, split) else items
        if (items.first().ordered) {
            parent.ol { renderItems(this, run, level, engine) }
        } else {
            parent.ul { renderItems(this, run, level, engine) }
        }
        if (split > 0) renderList(parent, items.subList(split, items.size), level, engine)
    }

    private fun renderItems(parent: HtmlBlockTag, items: List<ListItemNode>, level: Int, engine: WikiEngine) {
        var i = 0
        while (i < items.size) {
            val item = items[i]
            var end = i + 1
            while (end < items.size && items[end].level > level) end++
            LI(attributesMapOf(), parent.consumer).visit {
                // An item deeper than this level with no item before it gets an empty li of its own.
                if (item.level <= level) {
                    item.render(this, engine)
                    if (end > i + 1) renderList(this, items.subList(i + 1, end), level + 1, engine)
                } else {
                    renderList(this, items.subList(i, end), level + 1, engine)
                }
            }
            i = end
        }
    }
}
