/*
 * Writes a subject's two names, joined by a space, into the page's title element, in the same
 * format as the heading.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder

import kotlinx.html.TITLE

import uk.co.ixrerix.brentwood.familyalbum.model.Subject

internal class SubjectTitle(
        private val subject: Subject)

    : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) {
            +"${subject.name1} ${subject.name2}"
        }
    }
}
