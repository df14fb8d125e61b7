/*
 * Renders one slide of a wiki page into a PageTemplate by filling its title, heading, tools and
 * content slots. After the slide body comes a pager over all slides, and an error line is added
 * when a WikiException is given. A leading HeadingNode is moved out of the slide's children into
 * the page heading. Because this mutates the shared slide, invoking the template twice would
 * promote the next child as well.
 */
package uk.co.ixrerix.brentwood.wiki

import kotlinx.html.a
import kotlinx.html.h3
import kotlinx.html.p

import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.util.ListPager
import uk.co.ixrerix.brentwood.util.pager
import uk.co.ixrerix.brentwood.wiki.tree.HeadingNode
import uk.co.ixrerix.brentwood.wiki.tree.ParentNode

internal class WikiSlideTemplate(
    private val slide: ParentNode,
    private val slideIndex: Int,
    private val wiki: Wiki,
    private val pageName: PageName,
    private val slides: List<ParentNode>,
    private val found: Boolean,
    private val pageNumber: Int,
    private val wikiException: WikiException?

) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {

        template.pageTitle(content = SlideTitleBlock(pageName))

        val initialHeading = slide.children.firstOrNull()
        if (initialHeading is HeadingNode) {
            template.pageHeading(content = SlideHeadingBlock(initialHeading))
            // Remove the heading from the slide, as it is shown as the page heading instead.
            slide.children.removeAt(0)
        } else if ( slideIndex == 0 ) {
            template.pageHeading(content = SlideTitleFlowBlock(pageName))
        }

        // A page size of 1 makes each pager page exactly one slide.
        val pager = ListPager(wiki.wikiEngine.urlFactory.slide(pageName), slides, 1, "slide")

        template.pageTools(content = SlideLinksBlock(found, wiki, pageName))

        template.content {
            if (found) {
                slide.render(this, wiki.wikiEngine)
                // slideIndex is zero-based, but the pager counts from 1, so slide 0 is shown as
                // page 1.
                pager(this, pager, wiki.layout, slideIndex + 1)
            } else {
                p { +"This page does not exist. Do you want to "; a(href = wiki.urlFactory.edit(pageName)) { +"create" }; +" it?" }
            }
            wikiException?.let { wikiException ->
                h3("error") { +"Error at line ${wikiException.line + 1}, ${wikiException.column + 1}" }
            }
        }
    }
}
