/*
 * Runs over the photos in query order, adding one layout thumbnail per photo. With no photos
 * nothing is added, which is why AlbumContent checks for emptiness first.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import org.jetbrains.exposed.sql.SizedIterable
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class PhotoThumbnails(private val photos: SizedIterable<Photo>, private val familyAlbum: FamilyAlbum) : (DIV) -> Unit {
    override fun invoke(thumbnails: DIV) {
        for (photo in photos) {
            // Each photo gets an image link and a name link.
            familyAlbum.layout.thumbnail(
                thumbnails,
                PhotoTile(familyAlbum, photo),
                PhotoNameTile(familyAlbum, photo))
        }

    }
}
