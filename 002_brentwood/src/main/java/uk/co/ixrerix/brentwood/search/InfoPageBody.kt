/*
 * Renders an HTML info page for one indexed Lucene document: a link to its URL, when it was last
 * scanned, its categories, its content, the pages linking to it and the pages it links to. The
 * incoming links come from the supplied score docs, each loaded through the searcher. The outgoing
 * links are read from the document's own "link" fields. Every listed link is paired with an
 * "(info)" link that opens this same view for that URL.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.html.Placeholder
import io.ktor.http.encodeURLParameter
import kotlinx.html.FlowContent
import kotlinx.html.a
import kotlinx.html.div
import kotlinx.html.h3
import kotlinx.html.span
import org.apache.lucene.document.Document
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.ScoreDoc
import uk.co.ixrerix.brentwood.util.unescapeURLParam

/**
 * Information about a page or a URL.
 */
internal class InfoPageBody(
    private val document: Document,

    // Shown as the text of the link to the page.
    private val displayUrl: String,

    // Pages which link to this URL.
    private val backScoreDocs: Array<ScoreDoc>,
    // Used to load the documents of the backLinks.
    private val searcher: IndexSearcher,
    // Used to create links to the info pages.
    private val search: Search

) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(flowContent: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(flowContent) {

            div("url") {
                a(href = url(document)) { +unescapeURLParam(displayUrl) }
            }

            +("Last scanned : " + lastUpdatedString(document))

            h3 { +"Categories" }
            +document.getFields("category").joinToString(" , ") { it.stringValue() }

            h3 { +"Content" }
            +content(document)

            h3 { +"Links from Other Pages" }
            div("links") {
                for (doc in backScoreDocs) {
                    // Each back link needs one stored-document load, so the work grows with the
                    // size of backScoreDocs.
                    val backDoc = searcher.doc(doc.doc)
                    val backURL = url(backDoc)
                    div {
                        a(href = backURL) { +unescapeURLParam(backURL) }
                        // The URL is percent-encoded so characters such as & or ? inside it stay
                        // part of the url parameter.
                        span("searchInfo") { a(href = search.webPath + "/info?url=" + backURL.encodeURLParameter()) { +"(info)" } }
                    }
                }

            }

            h3 { +"Links to Other Pages" }
            div("links") {
                // A document without "link" fields yields an empty links div.
                for (linkField in document.getFields("link")) {
                    val link = linkField.stringValue()
                    div {
                        a(href = link) { +unescapeURLParam(link) }
                        span("searchInfo") { a(href = search.webPath + "/info?url=" + link.encodeURLParameter()) { +"(info)" } }
                    }
                }
            }
        }
    }

}
