package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Album

/**
 * One thumbnail per photo in the album, the photos that go with it when it is deleted.
 */
internal class ConfirmDeleteAlbumThumbnails(private val album: Album, private val familyAlbum: FamilyAlbum) : (DIV) -> Unit {

    override fun invoke(thumbnails: DIV) {
        for (photo in album.photos) {
            familyAlbum.layout.thumbnail(thumbnails, PhotoTile(familyAlbum, photo), PhotoNameTile(familyAlbum, photo))
        }
    }
}
