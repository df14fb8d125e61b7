/*
 * Takes the ApplicationCall out of a Ktor pipeline context and passes it to
 * FamilyAlbum.deleteSubject, ignoring the Unit subject, so an instance can be a route's post body.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class PostDeleteSubjectHandler(private val familyAlbum: FamilyAlbum) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        familyAlbum.deleteSubject(context.call)
    }
}
