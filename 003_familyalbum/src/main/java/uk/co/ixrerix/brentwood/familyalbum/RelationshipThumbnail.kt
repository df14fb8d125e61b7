/*
 * Draws one relationship as a thumbnail of the subject it points to, passing toSubject to
 * FamilyAlbum's thumbnail helper.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Relationship

class RelationshipThumbnail(val familyAlbum: FamilyAlbum, val rel: Relationship) : Function1<DIV, Unit> {

    override fun invoke(div: DIV) {
        with(familyAlbum) {
            thumbnail(div, rel.toSubject)
        }
    }
}
