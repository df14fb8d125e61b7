/*
 * Writes a heading of the form "Delete <name1> <name2>" for the given subject, with the two names
 * separated by a space. DeleteSubjectTitle produces the same text.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

class DeleteSubjectHeading(val subject: Subject) : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {

        with(content) {
            +"Delete ${subject.name1} ${subject.name2}"
        }
    }
}
