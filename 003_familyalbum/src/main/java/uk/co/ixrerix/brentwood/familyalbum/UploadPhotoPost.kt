/*
 * Handles the POST on the add-photo route by passing the call to the album's uploadPhoto, with its
 * body still unread.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class UploadPhotoPost(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        album.uploadPhoto(pipeline.call)
    }

}
