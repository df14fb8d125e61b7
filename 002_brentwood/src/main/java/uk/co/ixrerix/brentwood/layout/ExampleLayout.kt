package uk.co.ixrerix.brentwood.layout

import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.h2
import kotlinx.html.id
import kotlinx.html.li
import kotlinx.html.span
import kotlinx.html.ul
import uk.co.ixrerix.brentwood.util.GroupBy
import uk.co.ixrerix.brentwood.util.Pager
import uk.co.ixrerix.brentwood.util.addParameter

class ExampleLayout : Layout {

    /**
     * fullWidth and uri are ignored, so every page gets the same template.
     */
    override fun createTemplate(fullWidth: Boolean, uri: String): ExampleTemplate = ExampleTemplate()
    override fun createFullScreenTemplate(): ExampleTemplate = ExampleTemplate()

    /**
     * If we've decided to display a list like this :
     * <h2>A</h2>
     * <ul><li>Arnold Arnold</li><li>Alfred Anchovy</li></ul>
     * <h2>B</h2>
     * ...
     *
     * Then initial will be "B", and this should create the <h2>B</h2> part.
     *
     * The caller is responsible for creating the corresponding list of items.
     *
     * It is solely so that we can provide an anchor point, to link to.
     *
     * Typically, this help is accessed using the navigation bar that appears above the list items too.
     */
    override fun groupByAnchor(parent: FlowContent, groupBy: GroupBy<*>, initial: Char) {
        parent.h2 {
            // This id must stay in step with the "#groupBy_" href built in groupByInitials, or the
            // navigation links stop jumping to their heading.
            id = "groupBy_$initial"
            +initial.toString()
        }

    }

    override fun groupByInitials(parent: FlowContent, groupBy: GroupBy<*>) {
        parent.div(classes = "groupByInitials") {
            ul(classes="infoList") {
                groupBy.allInitials().forEach { initial ->
                    li {
                        // Initials with no entries are shown as plain text, so no link ever points
                        // at an anchor that groupByAnchor never created.
                        if (groupBy.isUsed(initial)) {
                            a(href = "#groupBy_$initial") {
                                id = "groupByInitial_$initial"
                                +initial.toString()
                            }
                        } else {
                            +initial.toString()
                        }
                    }
                    +" "
                }
            }
        }
    }

    /**
     * @param pageNumber The page currently being viewed.
     *
     * Creates a pager control, with links to move from one page to another.
     */
    override fun pager(parent: FlowContent, pager: Pager<*>, pageNumber: Int) {

        // With zero or one page, no pager is rendered at all.
        if (pager.pageCount() > 1) {
            parent.div(classes = "pager") {
                if (pageNumber > 1) {
                    a(href = addParameter(pager.href, "${pager.pageParameter}=${pageNumber - 1}")) { +"Previous Page" }
                }

                // Pages are numbered from 1, and the current page is a span rather than a link.
                // For example, with 3 pages on page 2 this gives Previous (page=1), 1, [2], 3,
                // Next (page=3).
                for (n in 1..pager.pageCount()) {
                    if (n == pageNumber) {
                        span(classes = "currentPage") {
                            +n.toString()
                        }
                    } else {
                        a(href = addParameter(pager.href, "${pager.pageParameter}=$n")) {
                            +n.toString()
                        }
                    }

                }
                if (pageNumber < pager.pageCount()) {
                    a(href = addParameter(pager.href, "${pager.pageParameter}=${pageNumber + 1}")) {
                        +"Next Page"
                    }
                }
            }
        }
    }
}
