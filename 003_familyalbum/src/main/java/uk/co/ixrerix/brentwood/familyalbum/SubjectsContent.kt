/*
 * Lays out every subject of a list page grouped by initial. It writes an index of initials first.
 * Then, for each used initial, it writes that initial's anchor followed by a thumbnail grid of the
 * subjects filed under it.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.FlowContent
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.util.GroupBy

internal class SubjectsContent(
    private val familyAlbum: FamilyAlbum,
    private val groupBy: GroupBy<Subject>
) : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(content: FlowContent, placeholder: Placeholder<FlowContent>) {
        familyAlbum.layout.groupByInitials(content, groupBy)


        for (initial in groupBy.usedInitials()) {
            // The anchor is written before its grid, so each section begins at its initial's
            // anchor.
            familyAlbum.layout.groupByAnchor(content, groupBy, initial)

            familyAlbum.layout.thumbnails(content, true, InitialThumbnails(groupBy, initial, familyAlbum))
        }
    }
}
