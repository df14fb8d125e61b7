/*
 * Fills a page template for adding a relationship. The shared title and heading objects go into
 * their slots. A new AddRelationshipForm, built from the same five constructor arguments, goes
 * into the content slot.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.layout.PageTemplate

class AddRelationshipPage(

        val familyAlbum: FamilyAlbum,
        val subjectId: Int,
        val allSubjects: List<Subject>,
        val subject: Subject,
        val relationshipTypes: List<Pair<Int, String>>) : Function1<PageTemplate, Unit> {

    override fun invoke(template: PageTemplate) {

        template.pageTitle(content = AddRelationshipTitle)
        template.pageHeading(content = AddRelationshipHeading)
        template.content(content = AddRelationshipForm(familyAlbum, subjectId, allSubjects, subject, relationshipTypes))
    }
}
