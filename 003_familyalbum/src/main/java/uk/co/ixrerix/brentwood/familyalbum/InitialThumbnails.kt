/*
 * Renders one thumbnail into a DIV for each subject that the grouping files under one initial.
 * Each thumbnail pairs a linked image body with a linked name body.
 */
package uk.co.ixrerix.brentwood.familyalbum

import kotlinx.html.DIV
import uk.co.ixrerix.brentwood.familyalbum.model.Subject
import uk.co.ixrerix.brentwood.util.GroupBy

internal class InitialThumbnails(
    private val groupBy: GroupBy<Subject>,
    private val initial: Char,
    private val familyAlbum: FamilyAlbum
) : (DIV) -> Unit {

    override fun invoke(thumbnails: DIV) {
        thumbnails.apply {

            // If no subjects share the initial, the DIV gets nothing added.
            for (subject in groupBy.itemsForInitial(initial)) {
                familyAlbum.layout.thumbnail(
                    this,
                    SubjectThumbnailBody(familyAlbum, subject),
                    SubjectThumbnailNameBody(familyAlbum, subject)
                )
            }
        }
    }

}
