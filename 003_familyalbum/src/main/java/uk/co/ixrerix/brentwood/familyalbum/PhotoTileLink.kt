/*
 * Fills a photo's anchor by asking FamilyAlbum to render the photo's thumbnail inside it.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.A
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class PhotoTileLink(private val familyAlbum: FamilyAlbum, private val photo: Photo) : (A) -> Unit {
    override fun invoke(link: A) {
        familyAlbum.thumbnail(link, photo)
    }
}
