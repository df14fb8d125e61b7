/*
 * Suspend handler object that can serve directly as a Ktor route body, handing each request's
 * ApplicationCall to FamilyAlbum.confirmDeleteAlbum.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

class ConfirmDeleteAlbumGet(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        album.confirmDeleteAlbum(pipeline.context)
    }
}
