/*
 * Adds the album's secondary navigation for the family that the subject belongs to.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectNavigation(
        private val familyAlbum: FamilyAlbum,
        private val subject: Subject)


    : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(flow) {
            // Only the numeric id of the subject's family is passed, not the subject itself.
            familyAlbum.secondaryNavigation(this, subject.family.id.value)
        }
    }
}
