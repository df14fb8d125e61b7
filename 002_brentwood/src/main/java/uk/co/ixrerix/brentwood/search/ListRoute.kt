package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

/**
 * Lists all the urls in the index of the whole site.
 */
internal class ListRoute(val search: Search) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    /**
     * Route handler; all the work is handed to Search.list for this call.
     */
    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        search.list(context.call)
    }
}
