/*
 * Sets every field of a SubjectInPhoto: its photo, its subject, the tag circle's centre and
 * radius, and the path of the subject's image file.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Photo
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

internal class SubjectInPhotoSetup(

    private val photo: Photo,
    private val newSubject: Subject,
    private val familyAlbum: FamilyAlbum,
    private val newSubjectID: Int,
    private val newX: Int,
    private val newY: Int,
    private val newRadius: Int

) : (SubjectInPhoto) -> Unit {

    override fun invoke(sip: SubjectInPhoto) {
        sip.photo = photo
        sip.subject = newSubject

        // sip.photo must be assigned first, because the path reads its album. The number comes
        // from newSubjectID, not from newSubject. Directory d, photo img01 and ID 5 formatted as
        // 0005 give d/subjects/img01-0005.jpg.
        sip.filename = sip.photo.album.directory + "/subjects/" + photo.nameWithoutExtension + "-" +
                familyAlbum.idNumberFormat.format(newSubjectID) + ".jpg"

        sip.x = newX
        sip.y = newY
        sip.radius = newRadius
    }
}
