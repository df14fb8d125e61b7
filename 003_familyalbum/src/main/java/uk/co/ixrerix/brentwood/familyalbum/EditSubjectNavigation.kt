/*
 * Fills the navigation slot by handing the container and family id to the album's secondary
 * navigation; the placeholder is unused.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent

internal class EditSubjectNavigation(
    private val album: FamilyAlbum,
    private val familyId: Int
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(container: FlowContent, placeholder: Placeholder<FlowContent>) {
        album.secondaryNavigation(container, familyId)
    }
}
