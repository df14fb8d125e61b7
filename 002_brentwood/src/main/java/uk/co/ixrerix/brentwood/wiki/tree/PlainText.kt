/*
 * A leaf that holds literal source text. text() returns it, and render writes it through
 * kotlinx.html, which escapes markup.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class PlainText(line: Int, column: Int, val text: String) : SimpleNode(line, column) {

    override fun text() = text

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.text(text)
    }
}
