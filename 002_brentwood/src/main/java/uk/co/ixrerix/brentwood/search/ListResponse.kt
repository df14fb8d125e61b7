package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.response.respondOutputStream
import java.io.PrintWriter
import org.apache.lucene.index.MultiBits

internal class ListResponse(private val search: Search, private val call: ApplicationCall) {

    suspend fun respond() {
        call.respondOutputStream(ContentType.Text.Plain, HttpStatusCode.OK) {
            val out = PrintWriter(this)

            val maxDoc = search.config.reader().maxDoc()
            val liveDocs = MultiBits.getLiveDocs(search.config.reader())
            // Walks document numbers 0 until maxDoc, skipping deleted ones, printing one URL per
            // line.
            for (i in 0 until maxDoc) {
                if (liveDocs != null && !liveDocs.get(i)) continue
                val document = search.config.reader().document(i)
                out.println(url(document))
            }
            // Without this flush, text buffered in the PrintWriter could miss the response.
            out.flush()
        }
    }
}
