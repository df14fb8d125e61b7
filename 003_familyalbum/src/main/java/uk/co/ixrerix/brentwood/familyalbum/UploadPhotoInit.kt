/*
 * Fills a new Photo from an upload: sets its album, stores the relative path as filename and
 * starts notes empty.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Album
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

internal class UploadPhotoInit(private val album: Album, private val relativePath: String) : Function1<Photo, Unit> {

    override fun invoke(photo: Photo) {
        photo.apply {
            // The labelled this picks the constructor value, because inside apply a bare album
            // means the photo's own property.
            this.album = this@UploadPhotoInit.album
            this.filename = this@UploadPhotoInit.relativePath
            this.notes = ""
        }
    }
}
