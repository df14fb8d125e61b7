/*
 * Builds the photo's anchor inside a thumbnail cell through FamilyAlbum.a, with PhotoTileLink
 * supplying the anchor's contents.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class PhotoTile(private val familyAlbum: FamilyAlbum, private val photo: Photo) : (DIV) -> Unit {
    override fun invoke(thumbnail: DIV) {
        familyAlbum.a(thumbnail, photo, PhotoTileLink(familyAlbum, photo))
    }
}
