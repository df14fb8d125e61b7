/*
 * Writes the fixed page title "Edit Photo"; the placeholder argument is never used.
 */
package uk.co.ixrerix.brentwood.familyalbum

import io.ktor.html.Placeholder
import kotlinx.html.TITLE

object EditPhotoTitle : (TITLE, Placeholder<TITLE>) -> Unit {

    override fun invoke(title: TITLE, placeholder: Placeholder<TITLE>) {
        title.apply { +"Edit Photo" }
    }

}
