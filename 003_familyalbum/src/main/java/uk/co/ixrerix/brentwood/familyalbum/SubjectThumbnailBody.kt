/*
 * Fills a thumbnail DIV with a link to the subject, whose inner markup SubjectThumbnailLink
 * renders through familyAlbum.thumbnail.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectThumbnailBody(private val familyAlbum: FamilyAlbum, private val subject: Subject) : (DIV)->Unit {

    override fun invoke(thumbnail: DIV) {
        familyAlbum.a(thumbnail, subject, SubjectThumbnailLink(familyAlbum, subject))
    }
}
