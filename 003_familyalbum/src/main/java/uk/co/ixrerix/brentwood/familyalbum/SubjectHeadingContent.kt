/*
 * Writes a subject's heading as its two names joined by a space, and then passes the subject's
 * notes to the album's notes helper.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectHeadingContent(

        private val subject: Subject,

        private val familyAlbum: FamilyAlbum

) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(flow: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(flow) {
            +"${subject.name1} ${subject.name2}"
        }
        // This call comes after the names, so whatever it writes follows the heading text.
        familyAlbum.jumpToNotes(flow, subject.notes)
    }
}
