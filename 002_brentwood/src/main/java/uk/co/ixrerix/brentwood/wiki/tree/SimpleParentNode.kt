/*
 * Base for nodes with children, which are held in a mutable list. Both text() and renderChildren
 * walk the children in order.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

abstract class SimpleParentNode(line: Int, column: Int) : SimpleNode(line, column), ParentNode {

    override val children = mutableListOf<Node>()

    /**
     * An explicit choice is required because text() is inherited both from Node, through
     * SimpleNode, and from ParentNode.
     */
    override fun text() = super<ParentNode>.text()

    fun renderChildren(parent: FlowContent, engine: WikiEngine) {
        children.forEach { it.render(parent, engine) }
    }
}
