/*
 * Fills the name part of a thumbnail DIV with a subject link whose text comes from
 * SubjectNameLink, with name2 first.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectThumbnailNameBody(private val familyAlbum: FamilyAlbum, private val subject: Subject) : (DIV) -> Unit {

    override fun invoke(thumbnail: DIV) {
        familyAlbum.a(thumbnail, subject, SubjectNameLink(subject))
    }
}
