/*
 * Writes the stored page title as text into the TITLE element when a layout fills its title slot.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder

import kotlinx.html.TITLE

/**
 * The title in the <head> tag.
 */
internal class EditAlbumTitle(val pageTitle: String) : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, ph: Placeholder<TITLE>) {
        title.apply {
            +pageTitle
        }
    }
}
