/*
 * Fills an album page's pre-content slot with secondary navigation keyed by the owning family's
 * ID. family.id.value unwraps the entity ID into a plain Int.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.Album

class AlbumSecondaryNav(private val familyAlbum: FamilyAlbum, private val album: Album) :
    (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        familyAlbum.secondaryNavigation(content, album.family.id.value)
    }
}
