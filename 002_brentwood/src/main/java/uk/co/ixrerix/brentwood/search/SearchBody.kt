/*
 * Builds the HTML body of the search page on a kotlinx.html FlowContent, in the shape of a
 * callback that takes a FlowContent and a Placeholder. The form comes first and is pre-filled from
 * the constructor's query string and selected category IDs, so a submitted search shows its own
 * inputs again. When a pager is supplied, a results block follows. It lists the items for
 * pageNumber, each with a link, its address, an info link and a summary built from queryTerms, and
 * ends with the layout's pager controls.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.InputType
import kotlinx.html.a
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.form
import kotlinx.html.h2
import kotlinx.html.h3
import kotlinx.html.id
import kotlinx.html.input
import kotlinx.html.label
import uk.co.ixrerix.brentwood.util.escapeURLParam
import uk.co.ixrerix.brentwood.util.unescapeURLParam

/**
 * Renders the search form, followed by the current page of results when there is a pager.
 */
class SearchBody(
    private val search: Search,
    private val pager: SearchPager?,
    private val queryString: String?,
    private val categoryIDs: List<String>,
    private val pageNumber: Int,
    private val queryTerms: List<String>
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(parent: FlowContent, placeholder: Placeholder<FlowContent>) {
        parent.form(search.webPath) {

            id = "searchForm"
            div("form") {
                input(type = InputType.text, name = "q", classes = null) {
                    id = "largeSearchBox"
                    size = "50"
                    // A null queryString renders an empty box.
                    value = queryString ?: ""
                    autoFocus = true
                }
                br {}

                search.config.categories.forEach { category ->
                    input(type = InputType.checkBox, name = "category", classes = "category") {
                        // The id matches the label's htmlFor below, tying each title to its
                        // checkbox; a category whose id is in categoryIDs starts checked.
                        id = "category_${category.id}"
                        value = category.id
                        checked = categoryIDs.contains(category.id)
                    }
                    label {
                        htmlFor = "category_${category.id}"
                        +category.title
                    }
                }

                div("buttons") {
                    input(type = InputType.submit, name = "go", classes = "button ok") {
                        value = "Search"
                    }
                }
            }
        }

        // With no pager only the form is rendered; inside this block the pager is referred to as
        // it.
        pager?.let {

            parent.div {
                id = "searchResults"
                h2 { +"Results" }
                for (document in it.pageItems(pageNumber)) {
                    val url = url(document)
                    div("searchResult") {
                        h3 {
                            a(href = url.toString()) {
                                +title(document)
                            }
                        }
                        div("url") {
                            +unescapeURLParam(url.toString())
                            div("searchInfo") {
                                // The URL is escaped here so it can travel as the url query
                                // parameter, while the visible copy above is unescaped for
                                // reading.
                                a(href = "${search.webPath}/info?url=${escapeURLParam(url)}") {
                                    +"(info)"
                                }
                            }
                        }

                        buildSummary(this, content(document), search.config, queryTerms)
                    }
                }
                // Pager controls are placed inside the results div, after the last result.
                search.layout.pager(this, it, pageNumber)
            }

        }
    }
}
