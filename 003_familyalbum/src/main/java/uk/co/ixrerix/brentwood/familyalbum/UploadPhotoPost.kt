package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class UploadPhotoPost(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    override suspend fun invoke(p1: PipelineContext<Unit, ApplicationCall>, p2: Unit) {
        // Passes the whole call; any reading of the body is left to uploadPhoto.
        album.uploadPhoto(p1.call)
    }

}
