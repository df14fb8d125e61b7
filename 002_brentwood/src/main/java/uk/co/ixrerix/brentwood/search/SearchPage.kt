/*
 * Fills a PageTemplate for a search page: a title that includes the query when one exists, a fixed
 * heading, and a SearchBody built from all the search state as the content.
 */
package uk.co.ixrerix.brentwood.search

import uk.co.ixrerix.brentwood.layout.PageTemplate

internal class SearchPage(private val search : Search, private val queryString : String?, private val pager : SearchPager?, private val categoryIDs : List<String>, private val pageNumber : Int, private val queryTerms : List<String>) : Function1<PageTemplate, Unit> {

    override fun invoke(pageTemplate: PageTemplate) {
        // A null query gives the plain title; otherwise the query text follows a colon.
        if (this.queryString == null) {
            pageTemplate.pageTitle { +"Search" }
        } else {
            pageTemplate.pageTitle { +("Search : " + this@SearchPage.queryString) }
        }
        pageTemplate.pageHeading { +"Search" }

        pageTemplate.content(content = SearchBody(this.search, this.pager, this.queryString, this.categoryIDs, this.pageNumber, this.queryTerms))
    }

}
