/*
 * Puts the fixed text Delete Photo Album into the page title and leaves the placeholder unused.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

internal object ConfirmDeleteAlbumTitle : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        with(title) {
            +"Delete Photo Album"
        }
    }
}
