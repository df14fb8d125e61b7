/*
 * Adds one layout thumbnail per relationship of the subject, in list order, each filled by a
 * RelationshipThumbnail. With no relationships, nothing is added to the div.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

class RelationshipThumbnails(val subject: Subject, val familyAlbum: FamilyAlbum) : Function1<DIV, Unit> {

    override fun invoke(div: DIV) {
        subject.relationships.forEach { rel ->
            familyAlbum.layout.thumbnail(div, RelationshipThumbnail(familyAlbum, rel))
        }
    }
}
