package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.figcaption
import kotlinx.html.figure
import kotlinx.html.img
import uk.co.ixrerix.brentwood.wiki.PageName
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class ImageNode(
    line: Int,
    column: Int,
    // Used as the alt text of the image
    val pageName: PageName?,
    // Actual image to load.
    val url: String,
    // A class attribute for the DIV surrounding the img and optional caption
    val cssClass: String?,
    // When non-null, the image will be wrapped with A element, link to pageLink
    val pageLink: String?
) : SimpleParentNode(line, column) {

    override fun isBlock() = true

    /**
     * A null pageName yields the string "null" here, whereas the alt text uses an empty string.
     */
    override fun text() = pageName.toString()

    /**
     * Nesting is div (only with cssClass), then link (only with pageLink), then figure, so the
     * link wraps the whole figure.
     */
    override fun render(parent: FlowContent, engine: WikiEngine) {
        if (cssClass != null) {
            parent.div(classes = cssClass) {
                renderLink(this, engine)
            }
        } else {
            renderLink(parent, engine)
        }
    }

    private fun renderLink(parent: FlowContent, engine: WikiEngine) {
        if (pageLink == null) {
            renderFigure(parent, engine)
        } else {
            parent.a(href = pageLink) {
                renderFigure(this, engine)
            }
        }
    }

    private fun renderFigure(parent: FlowContent, engine: WikiEngine) {
        parent.figure {

            img(alt = pageName?.toString() ?: "", src = url)

            // Child nodes become the caption; with no children no figcaption element is emitted.
            if (children.isNotEmpty()) {
                figcaption {
                    renderChildren(this, engine)
                }
            }
        }
    }

}
