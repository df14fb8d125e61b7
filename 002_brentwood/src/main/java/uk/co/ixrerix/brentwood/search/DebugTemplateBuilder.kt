/*
 * Fills the page template's title, heading and content slots for the debug view, and passes the
 * document range, search and page on to the results block.
 */
package uk.co.ixrerix.brentwood.search

import uk.co.ixrerix.brentwood.layout.PageTemplate

class DebugTemplateBuilder(
        private val from: Int,
        private val to: Int,
        private val search: Search,
        private val page: Int

) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {
        template.run {
            pageTitle(content = DebugTitleBlock)
            pageHeading(content = DebugHeadingBlock)
            content(content = DebugResultsBlock(from, to, search, page))
        }
    }
}
