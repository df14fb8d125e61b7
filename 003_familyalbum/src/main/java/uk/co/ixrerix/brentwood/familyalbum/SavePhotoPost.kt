/*
 * Handles the save-photo POST by decoding the request body as form parameters and passing them
 * with the call to the album.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.http.Parameters
import io.ktor.request.receive
import io.ktor.util.pipeline.PipelineContext

internal class SavePhotoPost(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        album.savePhoto(pipeline.call, pipeline.call.receive<Parameters>())
    }

}
