/*
 * Fills the page's navigation slot with the secondary navigation of the family that owns the
 * photo's album.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class EditPhotoNavigation(private val familyAlbum: FamilyAlbum, private val photo: Photo) : (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(container: FlowContent, placeholder: Placeholder<FlowContent>) {
        familyAlbum.secondaryNavigation(container, photo.album.family.id.value)
    }
}
