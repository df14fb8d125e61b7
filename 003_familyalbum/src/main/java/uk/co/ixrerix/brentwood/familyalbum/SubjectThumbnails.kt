/*
 * Adds one thumbnail to the given DIV for each SubjectInPhoto, in subjectsInPhoto order, pairing
 * the subject's image with its delete button. When there are no subjects, nothing is added.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Photo

class SubjectThumbnails(private val photo: Photo, val familyAlbum: FamilyAlbum) : (DIV) -> Unit {

    override fun invoke(thumbnails: DIV) {
        with(photo) {
            subjectsInPhoto.forEach { subjectInPhoto ->
                familyAlbum.layout.thumbnail(thumbnails, SubjectThumbnail(familyAlbum, subjectInPhoto), SubjectDeleteButton(subjectInPhoto))
            }
        }
    }

}
