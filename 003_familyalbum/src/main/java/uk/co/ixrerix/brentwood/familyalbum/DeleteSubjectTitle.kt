/*
 * Puts "Delete" followed by the subject's name1 and name2, each separated by a space, into the
 * HTML title element.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE
import uk.co.ixrerix.brentwood.familyalbum.model.Subject

class DeleteSubjectTitle(val subject: Subject) : Function2<TITLE, Placeholder<TITLE>, Unit> {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {

        with(title) {
            +"Delete ${subject.name1} ${subject.name2}"
        }
    }
}
