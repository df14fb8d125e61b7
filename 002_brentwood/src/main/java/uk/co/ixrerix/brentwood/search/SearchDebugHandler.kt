/*
 * Answers a debug request by building the layout template for the URI, then filling it with the
 * debug title, heading and result range.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import uk.co.ixrerix.brentwood.util.respondHtmlTemplate

suspend fun searchDebugHandler(call: ApplicationCall, search: Search, uri: String, from: Int, to: Int, page: Int) {

    val template = search.layout.createTemplate(true, uri)

    call.respondHtmlTemplate(template,
        body = DebugTemplateBuilder(from, to, search, page))
}
