/*
 * Fills the heading slot by writing the given title string as text; the placeholder is not used.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

internal class EditSubjectHeading(private val pageTitle: String) :
    (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(container: FlowContent, placeholder: Placeholder<FlowContent>) {
        container.apply {
            +pageTitle
        }
    }
}
