/*
 * Fills the four slots of a page template for the screen that creates or edits a person. One title
 * string is worked out first and shared by the title and the heading. The family navigation and
 * the form are then added, and every constructor value reaches the form unchanged.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.http.Parameters

import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.layout.PageTemplate

internal class EditSubjectPage(
        private val isNew: Boolean,
        private val subject: Subject?,
        private val familyAlbum: FamilyAlbum,
        private val familyId: Int,
        private val error: String?,
        private val subjectId: Int,
        private val parameters: Parameters

) : (PageTemplate) -> Unit {

    override fun invoke(pageTemplate: PageTemplate) {

        // When isNew is false, subject must be non-null, or the !! throws; for name1 "Ann" and
        // name2 "Lee" the title is "Edit Ann Lee".
        val pageTitle = if (isNew) {
            "New Person"
        } else {
            "Edit ${subject!!.name1} ${subject.name2}"
        }

        pageTemplate.pageTitle(content = EditSubjectTitle(pageTitle))
        pageTemplate.pageHeading(content = EditSubjectHeading(pageTitle))
        pageTemplate.preContent(content = EditSubjectNavigation(familyAlbum, familyId))
        // The form gets error, the request parameters and both ids, so it can be shown again with
        // the submitted values after a failed save.
        pageTemplate.content(content = editSubjectForm(error, isNew, familyAlbum, familyId, subjectId, subject, parameters))
    }

}
