/*
 * Ktor handler object: pulls the page name out of the call, then hands the call and that name to
 * Wiki.delete.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

internal class DeleteHandler(
        private val wiki: Wiki)

    : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = pipeline.context
        // parsePageName is given the same object that call holds.
        val pageName = wiki.parsePageName(pipeline.context)
        wiki.delete(call, pageName)
    }
}
