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

            // One reader for the whole walk, as a scan may replace the configuration's meanwhile.
            val reader = search.config.reader()
            val maxDoc = reader.maxDoc()
            val liveDocs = MultiBits.getLiveDocs(reader)
            // Walks document numbers 0 until maxDoc, skipping deleted ones, printing one URL per
            // line.
            for (i in 0 until maxDoc) {
                if (liveDocs != null && !liveDocs.get(i)) continue
                val document = reader.document(i)
                out.println(url(document))
            }
            // Without this flush, text buffered in the PrintWriter could miss the response.
            out.flush()
        }
    }
}
