/*
 * Wraps Search.debug as a Ktor pipeline handler, so a route can pass each incoming call straight
 * to that method.
 */
package uk.co.ixrerix.brentwood.search

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class DebugRoute(val search: Search) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        search.debug(context.call)
    }

}
