/*
 * Writes "Add a New Relationship" into the HTML title element, the same text
 * AddRelationshipHeading shows.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

object AddRelationshipTitle : Function2<TITLE, Placeholder<TITLE>, Unit> {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) {
            +"Add a New Relationship"
        }
    }
}
