/*
 * Fills an album page's main content block with either a "No photos" paragraph or a thumbnail grid
 * of the album's photos. In both cases the album's notes section follows.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import kotlinx.html.p
import org.jetbrains.exposed.sql.SizedIterable
import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class AlbumContent(
    private val photos: SizedIterable<Photo>,
    private val familyAlbum: FamilyAlbum,
    private val album: Album
) :
    (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {

        // This check comes before any rendering, so an empty album shows plain text and never
        // calls the thumbnail layout.
        if (photos.empty()) {
            content.p {
                +"No photos"
            }
        } else {
            familyAlbum.layout.thumbnails(content) { PhotoThumbnails(photos, familyAlbum)(this) }
        }

        familyAlbum.notesSection(content, album.notes)
    }
}
