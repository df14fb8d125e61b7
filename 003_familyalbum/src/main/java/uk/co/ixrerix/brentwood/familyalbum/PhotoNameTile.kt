/*
 * Asks FamilyAlbum.a to build the photo's anchor in a thumbnail cell, with PhotoNameLink filling
 * it with the name.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class PhotoNameTile(private val familyAlbum: FamilyAlbum, private val photo: Photo) : (DIV) -> Unit {
    override fun invoke(thumbnail: DIV) {
        familyAlbum.a(thumbnail, photo, PhotoNameLink(photo))
    }
}
