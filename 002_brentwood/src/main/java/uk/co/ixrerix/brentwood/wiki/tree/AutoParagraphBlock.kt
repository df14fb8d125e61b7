/*
 * Renders a block node whose children may mix block and inline nodes, so that loose inline content
 * always lands inside paragraphs. The companion render groups each inline run into a new
 * ParagraphNode, and the instance render delegates to it with its own children.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

// TODO Why is this class needed???????
open class AutoParagraphBlock(line: Int, column: Int) : SimpleParentNode(line, column) {
    companion object {
        /**
         * Renders block children directly, and wraps each run of consecutive inline children
         * in a ParagraphNode.
         */
        fun render(children: List<Node>, parent: FlowContent, engine: WikiEngine) {
            var paragraph: ParagraphNode? = null
            for (node in children) {
                if (node.isBlock()) {
                    // A block child ends the current inline run, so the pending paragraph is
                    // rendered first to keep the children in order.
                    if (paragraph != null) {
                        paragraph.render(parent, engine)
                        paragraph = null
                    }
                    node.render(parent, engine)
                } else {
                    if (paragraph == null) {
                        paragraph = ParagraphNode(-1, -1)
                    }
                    paragraph.children.add(node)
                }
            }
            // Renders a trailing inline run; if there were no inline children, nothing extra is
            // output.
            paragraph?.render(parent, engine)
        }
    }

    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        render(children, parent, engine)
    }

}
