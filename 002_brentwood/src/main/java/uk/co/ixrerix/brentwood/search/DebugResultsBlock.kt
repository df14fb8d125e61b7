/*
 * Renders a range of index documents as result cards for debugging, followed by a link to the next
 * page. Each card shows the document's title as a link, its URL, its categories and a shortened
 * body.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.br
import kotlinx.html.div
import kotlinx.html.h3
import kotlinx.html.span
import org.apache.lucene.index.MultiBits

class DebugResultsBlock(
        private val from: Int,
        private val to: Int,
        private val search: Search,
        private val page: Int)

    : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        content.run {

            // from is included and to is excluded, so from >= to renders no results. Deleted
            // documents are skipped.
            val liveDocs = MultiBits.getLiveDocs(search.config.reader())
            for (i in from until to) {
                // A null liveDocs means the index has no deletions, so every id in the range is
                // shown.
                if (liveDocs != null && !liveDocs.get(i)) continue

                val document = search.config.reader().document(i)

                div("searchResult") {

                    h3 {
                        a(document.url()) {
                            +document.title()
                        }
                    }

                    div("url") {
                        +document.url()
                        span("categories") {
                            // All category values are joined inside brackets, so values a and b
                            // print as "(a , b)" and no values print as "()".
                            val values  = document.getValues("category")
                            +values.joinToString(" , ", "(", ")")
                        }
                    }

                    div("content") {
                        val text = document.content()
                        // Body text longer than 200 characters is cut: a 250-character text shows
                        // its first 200 characters plus "...", while a 200-character text shows in
                        // full.
                        if (text.length > 200) {
                            +text.substring(0, 200)
                            +"..."
                        } else {
                            +text
                        }
                    }

                }
            }

            br {}
            br {}
            div("center") {
                // The link always asks for page + 1 under the search's web path, so page 3 links
                // to debug?page=4.
                a("${search.webPath}/debug?page=${page + 1}") {
                    +"Next Page"
                }
            }

        }
    }
}
