/*
 * Adds the delete and edit links for one subject to a block of page content.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

internal class SubjectActions(
        private val familyAlbum: FamilyAlbum,
        private val subjectId: Int
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(flow) {
            // With subjectId 42 the link is webPath followed by "/deleteSubject/42". The
            // placeholder is not used, and the delete link is written before the edit link.
            familyAlbum.delete(this, "${familyAlbum.webPath}/deleteSubject/$subjectId", "Delete Subject")
            familyAlbum.edit(this, "${familyAlbum.webPath}/editSubject/$subjectId", "Edit Subject")
        }
    }
}
