package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class DeleteAlbumPost(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    /**
     * p1 is the Ktor handler receiver; p2 is the pipeline subject, unused.
     */
    override suspend fun invoke(p1: PipelineContext<Unit, ApplicationCall>, p2: Unit) = album.deleteAlbum(p1.call)

}
