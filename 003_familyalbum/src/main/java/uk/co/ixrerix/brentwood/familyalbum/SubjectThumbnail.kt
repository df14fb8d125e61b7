package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

class SubjectThumbnail(private val familyAlbum: FamilyAlbum, private val subjectInPhoto: SubjectInPhoto) : (DIV) -> Unit {

    override fun invoke(thumbnail: DIV) {
        // Renders this subject's thumbnail into the given DIV using familyAlbum's helper.
        with(familyAlbum) {
            thumbnail(thumbnail, subjectInPhoto)
        }
    }
}
