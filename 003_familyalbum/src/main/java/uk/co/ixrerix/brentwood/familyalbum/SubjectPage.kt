/*
 * Fills the five slots of a page template for a single subject: title, heading, action tools,
 * navigation placed before the content, and the main content. The main content is built from the
 * relationships grouped by a string key and from the photos the subject appears in.
 */
package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.sql.SizedIterable
import uk.co.ixrerix.brentwood.familyalbum.model.Relationship
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectInPhoto
import uk.co.ixrerix.brentwood.layout.PageTemplate

internal class SubjectPage(
    private val subject: Subject,
    private val familyAlbum: FamilyAlbum,
    private val subjectId: Int,
    private val groupedRelationships: Map<String, List<Relationship>>,
    private val subjectsInPhoto: SizedIterable<SubjectInPhoto>,
    private val defaultSip: SubjectInPhoto?
) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {

        template.pageTitle(content = SubjectTitle(subject) )
        template.pageHeading(content = SubjectHeadingContent(subject, familyAlbum) )
        template.pageTools(content = SubjectActions(familyAlbum, subjectId))
        template.preContent(content = SubjectNavigation(familyAlbum, subject) )
        // defaultSip may be null and is passed on unchanged, so SubjectContent must handle a
        // missing default entry.
        template.content(content = SubjectContent(groupedRelationships, familyAlbum, subject, subjectsInPhoto, defaultSip) )
    }
}
