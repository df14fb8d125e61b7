/*
 * Renders a wiki heading as an HTML heading element whose id comes from the heading's text, then
 * an optional edit link after it. The children are rendered inside the chosen heading tag through
 * renderChildren, and level picks that tag.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.h2
import kotlinx.html.h3
import kotlinx.html.h4
import kotlinx.html.h5
import kotlinx.html.h6
import kotlinx.html.id
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class HeadingNode(line: Int, column: Int, val level: Int, val editLink: String? = null) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    /**
     * Keeps only the letters and digits of the heading text, so "Set-up 2!" gives "Setup2", and
     * headings that differ only in punctuation or spaces share an id.
     */
    fun anchor() = text().filter { it.isLetterOrDigit() }

    override fun render(parent: FlowContent, engine: WikiEngine) {
        // Heading levels are shifted down by one (level 1 becomes h2), deeper levels all use h6.
        when (level) {
            1 -> parent.h2 {
                id = anchor()
                renderChildren(this, engine)
            }
            2 -> parent.h3 {
                id = anchor()
                renderChildren(this, engine)
            }
            3 -> parent.h4 {
                id = anchor()
                renderChildren(this, engine)
            }
            4 -> parent.h5 {
                id = anchor()
                renderChildren(this, engine)
            }
            else -> parent.h6 {
                id = anchor()
                renderChildren(this, engine)
            }
        }
        if (editLink != null) {
            // The class keeps the raw level, so level 7 renders an h6 but gets editSection7.
            parent.div("noSearch editSection editSection$level") {
                a(editLink) {
                    +"Edit"
                }
            }
        }
    }
}
