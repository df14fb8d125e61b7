/*
 * Handles the tag-saving POST by handing the call to the album; unlike SavePhotoPost, the body is
 * not read here.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.util.pipeline.PipelineContext

internal class SavePhotoTagsPost(private val album: FamilyAlbum) : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) = album.savePhotoTags(pipeline.call)
}
