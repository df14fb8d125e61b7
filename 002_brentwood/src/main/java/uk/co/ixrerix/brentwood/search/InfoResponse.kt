/*
 * Serves an HTML page describing one indexed URL. A relative url parameter is resolved against an
 * origin, the matching Lucene document is found by exact term, and up to 100 documents whose link
 * field holds that URL are gathered as backlinks. Both are rendered into the site layout template,
 * and a URL that is not in the index ends the request with NotFoundException.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import io.ktor.features.NotFoundException
import io.ktor.features.origin
import io.ktor.request.uri
import java.net.URL
import kotlinx.html.a
import org.apache.lucene.index.Term
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.TermQuery
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate

internal class InfoResponse(private val search: Search, private val call: ApplicationCall) {

    suspend fun respond() {
        val uri = call.request.uri
        var url = call.parameters["url"] ?: ""
        if (url.startsWith("/")) {
            // The index holds pages under the first origin, whichever host is asked.
            url = URL(search.config.origins.firstOrNull() ?: uk.co.ixrerix.brentwood.util.url(call.request.origin), url).toString()
        }

        val query = TermQuery(Term("url", url))
        val searcher = IndexSearcher(search.config.reader())

        val topDocs = searcher.search(query, 1)
        val scoreDocs = topDocs.scoreDocs

        if (scoreDocs.size == 0) {
            throw NotFoundException()
        }

        val document = searcher.doc(scoreDocs[0].doc)

        // Find documents that link to this document.
        val backQuery = TermQuery(Term("link", url))
        // Caps backlinks at 100 hits, so any beyond that are not shown.
        val backTopDocs = searcher.search(backQuery, 100)
        val backScoreDocs = backTopDocs.scoreDocs

        val template = search.layout.createTemplate(true, uri)

        call.respondHtmlTemplate(template) {

            pageTitle(content = InfoTitleBlock(document))

            pageHeading {
                +"Search Info : "
                a(href = url(document)) {
                    +title(document)
                }
            }

            // The searcher is passed along with the backlink hits because those hold only doc
            // numbers, not stored fields.
            content(content = InfoPageBody(document, url, backScoreDocs, searcher, search))
        }
    }
}
