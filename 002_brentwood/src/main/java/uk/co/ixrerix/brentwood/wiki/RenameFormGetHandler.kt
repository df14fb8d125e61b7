/*
 * Ktor handler object: pulls the page name out of the call, then hands the call and that name to
 * Wiki.renameForm.
 */
package uk.co.ixrerix.brentwood.wiki

import io.ktor.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

internal class RenameFormGetHandler(
        private val wiki: Wiki)

    : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    /**
     * The receiver of the function type arrives here as the first parameter.
     */
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = pipeline.context
        val pageName = wiki.parsePageName(pipeline.context)
        wiki.renameForm(call, pageName)
    }
}
