/*
 * Writes the album label as the heading text, then passes the album's notes to
 * FamilyAlbum.jumpToNotes inside the same heading content.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.Album

class AlbumHeading(private val album: Album, private val familyAlbum: FamilyAlbum) :
    (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(content) {
            +album.label
            familyAlbum.jumpToNotes(content, album.notes)
        }
    }
}
