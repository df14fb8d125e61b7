/*
 * Writes the fixed text "Add a New Relationship" into the page heading slot, ignoring the
 * placeholder.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

object AddRelationshipHeading : Function2<FlowContent, Placeholder<FlowContent>, Unit> {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(content) {
            +"Add a New Relationship"
        }
    }
}
