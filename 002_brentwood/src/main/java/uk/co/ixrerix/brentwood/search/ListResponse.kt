package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.response.respondOutputStream
import java.io.PrintWriter

internal class ListResponse(private val search: Search, private val call: ApplicationCall) {

    suspend fun respond() {
        call.respondOutputStream(ContentType.Text.Plain, HttpStatusCode.OK) {
            val out = PrintWriter(this)

            val numDocs = search.config.reader().numDocs()
            // Walks document numbers 0 until numDocs, printing one URL per line.
            for (i in 0 until numDocs) {
                val document = search.config.reader().document(i)
                out.println(url(document))
            }
            // Without this flush, text buffered in the PrintWriter could miss the response.
            out.flush()
        }
    }
}
