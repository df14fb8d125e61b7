package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

class ConfirmDeleteAlbumRoute(private val album: FamilyAlbum) {

    /**
     * Has the shape of a Ktor route handler, so an instance can be passed as one.
     */
    suspend operator fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        confirmDeleteAlbum(album, pipeline.context)
    }
}
