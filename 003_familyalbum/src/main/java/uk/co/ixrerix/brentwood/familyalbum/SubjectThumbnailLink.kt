/*
 * Fills a subject link's body by delegating to familyAlbum.thumbnail; SubjectThumbnailBody
 * supplies it as link content.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.A
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectThumbnailLink(private val familyAlbum: FamilyAlbum, private val subject: Subject) : (A)->Unit {
    override fun invoke(link: A) {
        familyAlbum.thumbnail(link, subject)
    }
}
