/*
 * Writes the given string as text into the TITLE element; the placeholder goes unused.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

internal class EditSubjectTitle(private val pageTitle: String) : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(container: TITLE, placeholder: Placeholder<TITLE>) {
        with(container) {
            +pageTitle
        }
    }
}
