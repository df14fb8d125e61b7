/*
 * Fills a secondary navigation slot by passing the container and the stored family id on to
 * FamilyAlbum.secondaryNavigation.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder

import kotlinx.html.FlowContent

/**
 * The secondary navigation for the family.
 */
internal class EditAlbumSecondaryNavigation(
        val familyAlbum: FamilyAlbum,
        val familyId: Int)
    : (FlowContent, Placeholder<FlowContent>) -> Unit {

    override fun invoke(container: FlowContent, placeholder: Placeholder<FlowContent>) {
        familyAlbum.secondaryNavigation(container, familyId)
    }
}
