package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class EditPhotoGet(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(p1: PipelineContext<Unit, ApplicationCall>, p2: Unit) {
        // call.parameters holds path and query values, not a posted form body.
        album.editPhoto(p1.call, p1.call.parameters)
    }
}
