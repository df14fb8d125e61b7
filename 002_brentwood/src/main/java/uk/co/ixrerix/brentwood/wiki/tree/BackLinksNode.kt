/*
 * Renders, as a block, an unordered list of links to the pages that link back, each link labelled
 * with the page title.
 */
package uk.co.ixrerix.brentwood.wiki.tree

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.li
import kotlinx.html.ul
import uk.co.ixrerix.brentwood.wiki.PageName
import uk.co.ixrerix.brentwood.wiki.WikiEngine

class BackLinksNode(line: Int, column: Int, val backLinks: List<PageName>) : SimpleNode(line, column) {


    override fun isBlock() = true

    override fun render(parent: FlowContent, engine: WikiEngine) {
        parent.ul("infoList") {
            // sorted() returns a new list, so the order of the stored backLinks is left unchanged.
            backLinks.sorted().forEach { backLink ->
                li {
                    a(engine.urlFactory.view(backLink)) {
                        +backLink.title
                    }

                }
                +" "
            }
        }
    }
}
