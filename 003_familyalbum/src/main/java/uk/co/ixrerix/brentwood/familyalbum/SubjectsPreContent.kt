/*
 * Renders the family's secondary navigation above a subjects list, passing only the family id to
 * familyAlbum.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

internal class SubjectsPreContent(
    private val familyAlbum: FamilyAlbum,
    private val familyId: Int
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        familyAlbum.secondaryNavigation(content, familyId)
    }
}
