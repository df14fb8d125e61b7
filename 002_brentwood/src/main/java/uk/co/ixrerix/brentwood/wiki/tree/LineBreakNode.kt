/*
 * A leaf node that writes one empty br element and contributes no text.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.br
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class LineBreakNode(line: Int, column: Int) : SimpleNode(line, column) {

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.br {}
    }
}
