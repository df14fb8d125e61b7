package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.a
import uk.co.ixrerix.brentwood.wiki.PageName
import uk.co.ixrerix.brentwood.wiki.WikiEngine

/**
 * A link to [href]. Its children are the label; with none, [label] is shown. A link to a wiki page
 * ([pageName]) that doesn't exist gets the class "missing".
 */
class LinkNode(line: Int, column: Int, val href: String, val label: String, val pageName: PageName?)
    : SimpleParentNode(line, column) {

    override fun text() = if (children.isEmpty()) label else super.text()

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.a(href = href, classes = if (pageName == null || pageName.exists()) null else "missing") {
            if (children.isEmpty()) +label else renderChildren(this, engine)
        }
    }
}
