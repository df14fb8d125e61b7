/*
 * Writes the subject type's plural label as heading text; SubjectsTitle puts the same text in the
 * title.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.SubjectType

internal class SubjectsHeading(private val subjectType: SubjectType) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(content) { +subjectType.plural }
    }
}
