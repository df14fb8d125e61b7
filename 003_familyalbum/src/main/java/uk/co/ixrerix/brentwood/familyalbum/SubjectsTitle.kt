/*
 * Sets a subjects list page's title text to the subject type's plural label, matching
 * SubjectsHeading.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectType

internal class SubjectsTitle(private val subjectType: SubjectType) : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) { +subjectType.plural }
    }
}
