package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

/**
 * Shows a summary of what is in the index, for a given URL.
 */
internal class InfoRoute(val search: Search) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    /**
     * Route handler; all the work is handed to Search.info for this call.
     */
    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        search.info(context.call)
    }
}
