/*
 * Handles the edit-photo GET by giving the album the call together with that call's parameters.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class EditPhotoGet(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        // These are route and query values only; the request body is not read here.
        album.editPhoto(pipeline.call, pipeline.call.parameters)
    }
}
