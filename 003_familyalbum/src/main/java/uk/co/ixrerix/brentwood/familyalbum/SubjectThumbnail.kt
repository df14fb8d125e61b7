package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

class SubjectThumbnail(private val editPhoto: FamilyAlbum, private val subjectInPhoto: SubjectInPhoto) : (DIV) -> Unit {

    override fun invoke(thumbnail: DIV) {
        // Renders this subject's thumbnail into the given DIV using editPhoto's helper.
        with(editPhoto) {
            thumbnail(thumbnail, subjectInPhoto)
        }
    }
}
