/*
 * Fills the page template for listing the subjects of one type within one family. The title and
 * heading show the plural label, with an add-subject tool and the family's secondary navigation.
 * The body holds the thumbnails grouped by initial.
 */
package uk.co.ixrerix.brentwood.familyalbum

import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectType
import uk.co.ixrerix.brentwood.layout.PageTemplate
import uk.co.ixrerix.brentwood.util.GroupBy

internal class SubjectsPage(
    private val subjectType: SubjectType,
    private val familyAlbum: FamilyAlbum,
    private val familyId: Int,
    private val groupBy: GroupBy<Subject>
) : (PageTemplate) -> Unit {

    override fun invoke(template: PageTemplate) {

        template.pageTitle(content = SubjectsTitle(subjectType) )
        template.pageHeading(content = SubjectsHeading(subjectType) )
        // The same familyId drives the add link and the secondary navigation, keeping both on one
        // family.
        template.pageTools(content = AddSubjectTool(familyAlbum, familyId, subjectType) )
        template.preContent(content = SubjectsPreContent(familyAlbum, familyId) )
        template.content(content = SubjectsContent(familyAlbum, groupBy) )
    }
}
