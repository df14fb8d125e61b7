package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class DeleteAlbumPost(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    /**
     * pipeline is the Ktor handler receiver; unit is the pipeline subject, unused.
     */
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) = album.deleteAlbum(pipeline.call)

}
