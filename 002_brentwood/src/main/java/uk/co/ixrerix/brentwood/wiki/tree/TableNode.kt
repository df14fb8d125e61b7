/*
 * Renders its rows inside a table element. ignoreWhiteSpace keeps the newlines between source
 * lines from being added to the table as children.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.table
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class TableNode(line: Int, column: Int) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    override fun ignoreWhiteSpace() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.table { renderChildren(this, engine) }
    }
}
