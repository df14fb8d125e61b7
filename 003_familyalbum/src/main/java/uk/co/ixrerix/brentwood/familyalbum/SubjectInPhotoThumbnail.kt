/*
 * Renders a subject-in-photo entry into a div by handing it to FamilyAlbum's thumbnail overload
 * that takes a SubjectInPhoto.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto

class SubjectInPhotoThumbnail(val familyAlbum: FamilyAlbum, private val sip: SubjectInPhoto) : Function1<DIV, Unit> {

    override fun invoke(div: DIV) {
        with(familyAlbum) {
            thumbnail(div, sip)
        }
    }
}
