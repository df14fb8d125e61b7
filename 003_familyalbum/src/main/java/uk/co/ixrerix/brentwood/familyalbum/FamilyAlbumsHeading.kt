/*
 * Writes a family's album-list heading as the family label followed by " : Albums", the same text
 * that FamilyAlbumsTitle uses.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.Family

class FamilyAlbumsHeading(private val family: Family) : (FlowContent, Placeholder<FlowContent>) -> Unit {
    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        with(content) {
            +"${family.label} : Albums"
        }
    }
}
