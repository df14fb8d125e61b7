/*
 * Sets a family's album-list page title to the family label followed by " : Albums", matching
 * FamilyAlbumsHeading's text.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE
import uk.co.ixrerix.brentwood.familyalbum.model.Family

class FamilyAlbumsTitle(private val family: Family) : (TITLE, Placeholder<TITLE>) -> Unit {
    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) {
            +"${family.label} : Albums"
        }
    }
}
