/*
 * Adds one thumbnail per album photo to a DIV through the layout's thumbnail helper. Each
 * thumbnail gets two blocks: a clickable image and a Delete submit button.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import kotlinx.html.InputType
import kotlinx.html.a
import kotlinx.html.input
import kotlinx.html.onClick

import uk.co.ixrerix.brentwood.familyalbum.model.Album

/**
 * Thumbnails of the photos in the album. Clicking a thumbnail makes it the album's default thumbnail,
 * and each has a button to delete the photo.
 */
internal class EditAlbumThumbnails(
        private val album: Album,
        private val familyAlbum: FamilyAlbum)
    : (DIV) -> Unit {

    override fun invoke(thumbnails: DIV) {
        with(familyAlbum) {
            album.photos.forEach { photo ->
                layout.thumbnail(
                        thumbnails,
                        {
                            a(target = null, href = "#defaultThumbnail") {
                                // Clicking copies the photo id into the element defaultPhotoID and
                                // the thumbnail URL into the image defaultThumbnail, so the page
                                // must contain both ids.
                                onClick = "document.getElementById(\"defaultPhotoID\").value=\"${photo.id.value}\"; " +
                                        "document.getElementById(\"defaultThumbnail\").src=\"${photo.thumbnail()}\";"

                                with(familyAlbum) {
                                    thumbnail(this@a, photo)
                                }
                            }
                        },
                        {
                            input(type = InputType.submit) {
                                value = "Delete"
                                // The photo id goes in the button name, for example
                                // deletePhoto:42. A submit button's name is sent only when that
                                // button is the one pressed.
                                name = "deletePhoto:${photo.id.value}"
                            }
                        })
            }
        }
    }
}
